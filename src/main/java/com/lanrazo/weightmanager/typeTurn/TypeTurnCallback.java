/*
 * Success callbacks for turn-type requests; TypeTurnApi only invokes the list overload.
 */
package com.lanrazo.weightmanager.typeTurn;

import com.lanrazo.weightmanager.app.repository.ErrorCallback;

import java.util.List;

public interface TypeTurnCallback extends ErrorCallback {
    void onSuccess(TypeTurnModel typeTurnModel);
    void onSuccess(List<TypeTurnModel> typeTurnModelList);
}

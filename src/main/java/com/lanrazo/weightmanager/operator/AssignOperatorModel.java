/*
 * Static pass-through layer between screens and AssignOperatorApi. Each method hands its context,
 * Volley request queue, lookup arguments and callback straight to one API call and returns
 * nothing, so results and errors reach the caller only through the callback. The class keeps no
 * state and builds no requests itself, so the caller owns the queue and its lifetime. The operator
 * search and scanner screens both reach the operator lookup through getOperators here.
 */
package com.lanrazo.weightmanager.operator;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.lanrazo.weightmanager.balances.BalancesCallback;
import com.lanrazo.weightmanager.balopeturno.BalanceOperatorCallback;
import com.lanrazo.weightmanager.family.FamilyCallback;
import com.lanrazo.weightmanager.hallaways.HallwaysCallback;
import com.lanrazo.weightmanager.lines.LineCallback;
import com.lanrazo.weightmanager.operators.OperatorCallback;
import com.lanrazo.weightmanager.plants.PlantsCallback;
import com.lanrazo.weightmanager.settings.SettingsCallback;
import com.lanrazo.weightmanager.unit.UnitCallback;
import com.lanrazo.weightmanager.variety.VarietyCallback;

import org.json.JSONObject;

public class AssignOperatorModel {

    /**
     * Takes no filter argument, unlike the hallway and line lookups, which each pass one int key
     * through unchanged.
     */
    public static void getPlants(Context context, RequestQueue requestQueue, PlantsCallback callback) {
        AssignOperatorApi.getPlantAction(context,requestQueue,callback);
    }


    public static void getHallways(Context context, RequestQueue requestQueue, int planta, HallwaysCallback callback) {
        AssignOperatorApi.getHallwayAction(context,requestQueue,planta,callback);
    }

    public static void getLines(Context context, RequestQueue requestQueue, int idPasillo, LineCallback lineCallback) {
        AssignOperatorApi.getLineAction(context,requestQueue,idPasillo,lineCallback);
    }

    /**
     * The five lookup keys are passed positionally, so callers must keep this exact order of
     * search text, line, plant, hallway and balance.
     */
    public static void getBalances(Context context, RequestQueue requestQueue, String query, int idLine, int id_planta, int idHallway, int idBalance, BalancesCallback callback) {
        AssignOperatorApi.getBalancesAction(context,requestQueue,query,idLine,id_planta,idHallway,idBalance,callback);
    }

    public static void getOperators(Context context, RequestQueue requestQueue, String name, OperatorCallback callback) {
        AssignOperatorApi.getOperatorsAction(context, requestQueue, name, callback);
    }

    /**
     * The argument order here is family, hallway, then text, while getBalances puts its search
     * text first, so the two can't share a call pattern.
     */
    public static void getSettings(Context context, RequestQueue requestQueue, int id_familia,int idHallway,String text, SettingsCallback callback) {
        AssignOperatorApi.getSettings(context,requestQueue,id_familia,idHallway,text,callback);
    }

    /**
     * Despite the put prefix this forwards to deleteSetting, and the outcome comes back through a
     * SettingsCallback, the same callback type getSettings uses.
     */
    public static void putDeleteSetting(Context context, RequestQueue requestQueue, int id, SettingsCallback deleteSettingCallback){
        AssignOperatorApi.deleteSetting(context,requestQueue,id,deleteSettingCallback);
    }

    /**
     * Named for products but forwards to the family action and answers through FamilyCallback.
     */
    public static void getProduct(Context context, RequestQueue requestQueue, FamilyCallback familyCallback) {
        AssignOperatorApi.getFamily(context,requestQueue,familyCallback);
    }

    public static void getVariety(Context context, RequestQueue requestQueue,int idFamily, VarietyCallback varietyCallback) {
        AssignOperatorApi.getVariety(context,requestQueue,idFamily,varietyCallback);
    }


    public static void getUnit(Context context , RequestQueue requestQueue,UnitCallback unitCallback) {
        AssignOperatorApi.getUnit(context,requestQueue,unitCallback);
    }

    /**
     * The params object goes through exactly as the caller built it; this layer adds, checks or
     * copies no fields.
     */
    public static void postAddBalanceOperator(Context context,RequestQueue requestQueue, JSONObject params, BalanceOperatorCallback callback ) {
        AssignOperatorApi.postAddBalanceOperatorAction(context,requestQueue,params, callback);
    }
}

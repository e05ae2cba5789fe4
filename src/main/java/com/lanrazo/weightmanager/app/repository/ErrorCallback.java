/*
 * Api reports numbered failures as a code and message, and unmapped Volley errors as an Exception.
 */
package com.lanrazo.weightmanager.app.repository;

public interface ErrorCallback
{
    void onError(Exception e);
    void onError(int errorCode, String errorMessage);
}

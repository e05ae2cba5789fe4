/*
 * Declares a class with no fields or methods.
 */
package com.lanrazo.weightmanager.balances;

public class BalanceApi {
}

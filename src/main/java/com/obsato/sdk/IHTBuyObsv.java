/*
 * Observer taken by IHTApi.buy, handed an HTBuyResult through onPayFinish.
 */
package com.obsato.sdk;

public interface IHTBuyObsv {
    public void onPayFinish(HTBuyResult result);
}

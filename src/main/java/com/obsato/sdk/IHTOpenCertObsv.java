/*
 * Observer taken by IHTApi.openCertWindow, handed an HTOpenCertResult when it finishes.
 */
package com.obsato.sdk;

public interface IHTOpenCertObsv {
    public void onOpenCertWindowFinish(HTOpenCertResult result);
}

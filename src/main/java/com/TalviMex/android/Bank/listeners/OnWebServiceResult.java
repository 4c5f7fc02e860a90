/*
 * Receives a web call's reply text together with the service type that tagged the request.
 */
package com.TalviMex.android.Bank.listeners;

import com.TalviMex.android.Bank.utils.CommonUtilities;

public interface OnWebServiceResult {

    void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type);


}

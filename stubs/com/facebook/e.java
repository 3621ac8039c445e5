// Stand-in for the Facebook SDK's callback (short name e): the stand-in login only ever calls
// onError.
package com.facebook;

public interface e<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

// Stand-in for the Facebook SDK's FacebookCallback: the stand-in login only ever calls
// onError.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

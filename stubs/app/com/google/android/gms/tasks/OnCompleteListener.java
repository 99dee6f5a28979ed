/* Stand-in for Google Play services' Task (com.google.android.gms.tasks), as far as the fused location
   stand-in needs it; Play services need the Play services app that these machines lack. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}

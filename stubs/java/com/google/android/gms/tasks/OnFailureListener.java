// Stands in for Play services' Task API (com.google.android.gms.tasks.OnFailureListener).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

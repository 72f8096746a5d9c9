/*
 * Shows the main layout and, on first creation only, starts appwrite.addUID for this device,
 * logging when that call finishes.
 */
package com.sydetia.mlskinbang;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hosts the navigation graph: update screen first, then the info screen
        setContentView(R.layout.activity_main);

        // Register this device in diamondStore (once; an existing record is left alone)
        if (savedInstanceState == null) {
            // Skipped when the activity is recreated with a saved bundle. From Java, a Kotlin
            // suspend function takes a Continuation as its last argument; addUID resumes it once
            // with its result, on success or failure alike, and this one only logs.
            new appwrite().addUID(getApplicationContext(), new Continuation<Unit>() {
                @NonNull
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(@NonNull Object o) {
                    Log.e("Appwrite UID", "Done");
                }
            });
        }
    }
}

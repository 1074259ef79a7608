/*
 * Keeps the Application passed to init in a static field so getApplication can return it from
 * anywhere; getApplication returns null until init has run.
 */
package cn.dorvemex.exerciseanalysis;

import android.app.Application;
import android.os.Handler;

import java.util.concurrent.Executors;

public class ExerciseAnalysis {



    private static Application application;
    private static Handler mhandler = new Handler();

    public static Application getApplication() {
        return application;
    }

    public static void init(Application application) {
        ExerciseAnalysis.application = application;
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
            }
        });

    }
}

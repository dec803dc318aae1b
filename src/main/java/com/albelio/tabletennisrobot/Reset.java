/*
 * Confirms a full reset. Cancel just closes. OK plays sound 33, then sound -1 a second later.
 * After five seconds it stops the sound, closes the screen and calls app.resetargs. It then sets
 * the saved language back to 0 and wipes every saved custom order in the "custom" preferences.
 */
package com.albelio.tabletennisrobot;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

public class Reset extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset);

        Button cancel_btn = (Button) findViewById(R.id.cancel);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                app.sound.play(34);
            }
        });

        Button ok_btn = (Button) findViewById(R.id.enter);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.sound.play(33);
                // Both delays count from the click and run on this thread's looper, so the second
                // task fires four seconds after the first.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        app.sound.play(-1);
                    }
                }, 1000);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        app.sound.stop();
                        // finish only schedules the close, so the preference writes below still
                        // run within this task.
                        finish();
                        app.resetargs();
                        SharedPreferences sys = getSharedPreferences("sys", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sys.edit();
                        editor.putInt("lang", 0);
                        editor.commit();// Editor起提交事务作用
                        SharedPreferences custom = getSharedPreferences("custom", MODE_PRIVATE);
                        SharedPreferences.Editor editor11 = custom.edit();
                        // clear with commit removes every key in the custom file, including all
                        // customN entries written by the Order screen.
                        editor11.clear();
                        editor11.commit();
                    }
                }, 5000);
            }
        });
    }
}

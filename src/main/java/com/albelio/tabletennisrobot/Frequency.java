/*
 * Runs a screen that adjusts app.gfreq between 1 and 10 with left and right buttons and shows the
 * value as the level of the view_frequency drawable. Only the cancel button writes the working
 * value back to app.gfreq before closing.
 */
package com.albelio.tabletennisrobot;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Frequency extends Activity implements View.OnClickListener{

    ImageView view_frequency;
    /**
     * Working value; onCreate replaces this start value with app.gfreq.
     */
    int inx =4;
    CtrApp app;
    public void borderadd(){
        inx++;
        if(inx >=10){
            inx = 10;
        }
        view_frequency.getDrawable().setLevel(inx);
    }
    public void borderminus(){
        Log.d("TAG",""+inx);
        inx--;
        // Clamps at 1, so a press at 1 keeps 1 but still redraws and plays sound 32.
        if(inx <=1){
            inx = 1;
        }
        view_frequency.getDrawable().setLevel(inx);
    }
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.left_btn:
                borderminus();
                app.sound.play(32);
                break;
            case R.id.right_btn:
                borderadd();
                app.sound.play(35);
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequency);
        app = (CtrApp) getApplication();
        //1.全局应用
        inx = app.gfreq;

        Button l_btn = (Button)findViewById(R.id.left_btn);
        l_btn.setOnClickListener(this);
        Button r_btn = (Button)findViewById(R.id.right_btn);
        r_btn.setOnClickListener(this);
        view_frequency = (ImageView)findViewById(R.id.view_frequency);
        // The image uses this listener too, but its id matches no case, so tapping it does
        // nothing.
        view_frequency.setOnClickListener(this);
        Button enter_btn = (Button) findViewById(R.id.cancel);
        enter_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                app.gfreq = inx;
                finish();
                app.sound.play(18);
            }
        });

        //1.全局应用
        view_frequency.setImageLevel(app.gfreq);
    }

}

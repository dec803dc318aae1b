/*
 * Runs a screen that picks a landing spot for slot app.curInx from a row of near ball buttons and
 * a row of far ball buttons. A pick stores the spot in app.Taideland and sets field 3 of
 * app.Taidelandfun. It then closes this screen and opens Landingfunctions. Delete clears the
 * slot's Taidenine flag instead. onResume colours each spot used by an active slot, with the
 * current slot's spot red and others yellow.
 */
package com.albelio.tabletennisrobot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class Landing extends Activity{

    CtrApp app;
    private String TAG = "AABBCC";
    LinearLayout nearLay,farLay;
    /**
     * Each button's tag encodes its position: near index i, or far index plus 100. Far button 3
     * has tag 103 and stores 103+128-100 = 131, which sets bit 0x80, while near button 3 stores 3.
     * Field 3 becomes 2 for near and 4 for far. finish does not stop this method, so the lines
     * after it still run.
     */
    View.OnClickListener btnc = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = (int)v.getTag();
            Log.d(TAG,""+id);
            finish();
            Intent mainIntent = new Intent(Landing.this,Landingfunctions.class);
            Landing.this.startActivity(mainIntent);
            if(id <100) {
                app.Taideland[app.curInx]=id;
                app.Taidelandfun[app.curInx][3]=2;
                app.sound.play(19);
            }else{
                app.Taideland[app.curInx]=id+128-100;
                app.Taidelandfun[app.curInx][3]=4;
                app.sound.play(20);
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        app = (CtrApp) getApplication();
        nearLay = (LinearLayout) findViewById(R.id.nearballs);
        int i;
        int chC = nearLay.getChildCount();
        // Tags come from child order, so the near buttons' order in the layout fixes the stored
        // index.
        for(i=0;i<chC;i++)
        {
            Button btn = (Button)nearLay.getChildAt(i);
            btn.setTag(i);
            btn.setOnClickListener(btnc);
        }
        farLay = (LinearLayout) findViewById(R.id.farballs);
        chC = farLay.getChildCount();
        for(i=0;i<chC;i++)
        {
            Button btn = (Button)farLay.getChildAt(i);
            btn.setTag(i+100);
            btn.setOnClickListener(btnc);
        }

        Button cancel_btn = (Button) findViewById(R.id.cancel);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                app.sound.play(18);
            }
        });
        Button del_btn = (Button) findViewById(R.id.del);
        del_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                app.Taidenine[app.curInx] = 0;
                finish();
                app.sound.play(16);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        int i;
        for ( i = 0; i < 11; i++) {
            Button btn = (Button) farLay.getChildAt(i);
            btn.setBackgroundResource(R.drawable.ball_white);
        }
        // Both loops assume each row has at least 11 children and reset them to white before
        // recolouring.
        for ( i = 0; i < 11; i++) {
            Button btn = (Button) nearLay.getChildAt(i);
            btn.setBackgroundResource(R.drawable.ball_white);
        }
        // Marks spots already painted red, row 0 near and row 1 far, so a later slot at the same
        // spot does not repaint it yellow. Red set later always wins over an earlier yellow.
        int nearf[][] = new int[2][20];
        int k;
        for (k = 0; k < 9; k++) {
            if (app.Taidenine[k] > 0) {
                // Values below 0x80 index the near row directly, and values from 0x80 up index the
                // far row after subtracting 128.
                if (app.Taideland[k] < 0x80) {
                    Button btn = (Button) nearLay.getChildAt(app.Taideland[k]);
                    if (k == app.curInx) {
                        nearf[0][app.Taideland[k]] = 1;
                        btn.setBackgroundResource(R.drawable.ball_red);
                    } else if (nearf[0][app.Taideland[k]] <= 0)
                        btn.setBackgroundResource(R.drawable.ball_yellow);
                }
                if (app.Taideland[k] >= 0x80) {
                    Button btn = (Button) farLay.getChildAt(app.Taideland[k] - 128);
                    if (k == app.curInx) {
                        nearf[1][app.Taideland[k] - 128] = 1;
                        btn.setBackgroundResource(R.drawable.ball_red);
                    } else if (nearf[1][app.Taideland[k] - 128] <= 0)
                        btn.setBackgroundResource(R.drawable.ball_yellow);
                }
            }
        }
    }

}

/*
 * Lets the user choose which of nine ball slots are in use and open a screen for one of them. Each
 * child button of the Orderballs layout is tagged 8 - i, so the first child maps to slot 8.
 * Clicking a ball seeds defaults for an empty slot, records it in app.curInx and starts Landing,
 * and onResume recolors the balls from app.Taidenine. The save buttons turn all enabled slots into
 * one string and, in ordermode 1 with a positive app.custominx, store it in the "custom"
 * preferences before closing.
 */
package com.albelio.tabletennisrobot;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Arrays;

public class Order extends Activity {
    CtrApp app;

    LinearLayout btn_save;
    LinearLayout btn_save2;

    LinearLayout OrderLay;

    private String TAG = "AABBCC";
    /**
     * Both save buttons share this handler, and save2 also sets app.combined to the current
     * app.custominx. Each enabled slot then becomes a comma-separated record of the slot index,
     * its app.Taideland value and the five app.Taidelandfun columns, with records joined by '|'.
     */
    View.OnClickListener btnlsn = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.save:
                    app.sound.play(18);
                    break;
                case R.id.save2:
                    app.combined= app.custominx;
                    app.sound.play(17);
                    break;
                default:
                    break;
            }
            // first keeps the separator off the first record. Example: with only slot 2 enabled
            // and holding its defaults, CustomInfo is "2,137,0,8,2,4,1". If slot 5 is enabled too,
            // "|5,..." follows.
            int first = 1;
            String CustomInfo = "";
            for (int i = 0; i < 9; i++) {
                if (app.Taidenine[i] > 0) {
                    if (first == 1) {
                        CustomInfo += (i + "," + app.Taideland[i] + "," +
                                app.Taidelandfun[i][0] + "," + app.Taidelandfun[i][1] + "," + app.Taidelandfun[i][2] +
                                "," + app.Taidelandfun[i][3] + "," + app.Taidelandfun[i][4]);
                    } else {
                        CustomInfo += ("|" + i + "," + app.Taideland[i] + "," +
                                app.Taidelandfun[i][0] + "," + app.Taidelandfun[i][1] + "," + app.Taidelandfun[i][2] +
                                "," + app.Taidelandfun[i][3] + "," + app.Taidelandfun[i][4]);
                    }
                    first = 0;
                }
            }
            // The string is stored under the key custom plus the index, so custom slot 3 uses key
            // custom3. In ordermode 0 nothing is stored and the screen just closes.
            if(app.custominx>0&&(app.ordermode==1)) {
                SharedPreferences custom = getSharedPreferences("custom", MODE_PRIVATE);
                SharedPreferences.Editor editor = custom.edit();
                editor.putString("custom" + app.custominx, CustomInfo);
                editor.commit();// Editor起提交事务作用
            }
            finish();
        }
    };
     /**
      * ordermode 0 shows only btn_save; any other value shows only btn_save2.
      */
     void updateinterface() {

        if (app.ordermode == 0) {
            btn_save.setVisibility(android.view.View.VISIBLE);
            btn_save2.setVisibility(android.view.View.INVISIBLE);
        } else {
            btn_save.setVisibility(android.view.View.INVISIBLE);
            btn_save2.setVisibility(android.view.View.VISIBLE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        app = (CtrApp) getApplication();
        OrderLay = (LinearLayout) findViewById(R.id.Orderballs);
        // Every child is cast to Button. The reversed tag means child 0 stands for slot 8 and
        // child 8 for slot 0, matching the 8 - i lookup in onResume.
        int chC = OrderLay.getChildCount();
        for (int i = 0; i < chC; i++) {
            Button btn = (Button) OrderLay.getChildAt(i);
            btn.setTag(8 - i);
            btn.setOnClickListener(btnc);
        }
        btn_save=(LinearLayout)findViewById(R.id.btn_save);
        btn_save2=(LinearLayout)findViewById(R.id.btn_save2);
        Button enter_btn = (Button) findViewById(R.id.save);
        Button save2 = (Button) findViewById(R.id.save2);
        save2.setOnClickListener(btnlsn);
        enter_btn.setOnClickListener(btnlsn);
        // Any exception here is printed, and onCreate carries on with the remaining setup.
        try {
            updateinterface();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button del_btn = (Button) findViewById(R.id.del);
        del_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                app.sound.play(16);
                // Disables every slot, whitens the nine ball buttons and clears app.combined; the
                // per-slot values in app.Taidelandfun are kept.
                Arrays.fill(app.Taidenine, 0);
                for (int i = 0; i < 9; i++) {
                    OrderLay.getChildAt(i).setBackgroundResource(R.drawable.ball_white);
                    app.combined=0;
                }
            }
        });
    }

    /**
     * startActivity only queues the launch, so app.curInx and the defaults written below are
     * already set when the started screen is created. A new slot gets spin index 0, up 8, down 2,
     * radian 4, count 1 and app.Taideland 137; an enabled slot keeps its values.
     */
    View.OnClickListener btnc = new View.OnClickListener() {
        public void onClick(View v) {
            int id = (Integer) v.getTag();
            Log.d(TAG, "" + id);
            Intent mainIntent = new Intent(Order.this, Landing.class);
            Order.this.startActivity(mainIntent);
             if (app.Taidenine[id] == 0) {

                        app.Taidenine[id] = 1;
                        app.Taidelandfun[id][0] = 0;
                        app.Taidelandfun[id][1] = 8;
                        app.Taidelandfun[id][2] = 2;
                        app.Taidelandfun[id][3] = 4;
                        app.Taidelandfun[id][4] = 1;
                        app.Taideland[id] = 137;
                     }
                app.curInx = id;
                app.combined=0;
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        int chC = OrderLay.getChildCount();
        for (int i = 0; i < chC; i++) {
            Button btn = (Button) OrderLay.getChildAt(i);
            if (app.Taidenine[8 - i] > 0) {
                btn.setBackgroundResource(R.drawable.ball_red);
            } else {
                btn.setBackgroundResource(R.drawable.ball_white);
            }
        }
        Log.d("aabbcc","onresume");
    }
}

/*
 * Runs a screen where the user picks custom program 0 to 9 with minus and plus buttons, where 0
 * means off, and shows the choice as a label in the language given by app.lang. Each step plays a
 * sound for the new choice and switches between the set and setno panels. Cancel, the back key and
 * the set button all store the choice in app.custominx and app.combined. For a nonzero choice,
 * they also load the matching "custom" preference record into app.Taidenine, app.Taideland and
 * app.Taidelandfun. The three exits repeat the same loading code, so a change to the record format
 * must be made in all three, and the set button then opens Order.
 */
package com.albelio.tabletennisrobot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class Custom extends BaseAct implements View.OnClickListener {



    TextView textview;
    LinearLayout set;
    LinearLayout setno;
    /**
     * Current choice, kept in 0..9 by the add and minus methods; onCreate overwrites this start
     * value with app.custominx.
     */
    int inx = 0;
    public void textviewadd(){
        inx++;
        // Clamps at the top, so pressing plus at 9 leaves 9 and still redraws the label and
        // replays sound 9.
        if(inx >=9){
            inx = 9;
        }
        textviewaa();
    }
    public void textviewminus(){
        inx--;
        if(inx <0){
            inx = 0;
        }
        textviewaa();
    }
    /**
     * Writes the numbered label first and then overrides it with an off label when inx is 0. A
     * lang value outside 0..2 gets the English prefix with no override, so it shows "Custom0" at
     * 0.
     */
    public void textviewaa(){
        if(app.lang==0) {
            textview.setText("自编" + inx);
        }else if (app.lang ==1){
            textview.setText("自編" + inx);
        }else{
            textview.setText("Custom" + inx);
        }
        if(app.lang==0&& inx==0){
            textview.setText("关闭");
        }
        if(app.lang==1&& inx==0){
            textview.setText("關閉");
        }
        if(app.lang==2&& inx==0){
            textview.setText("Off");
        }
    }
    /**
     * Plays sound id 44 + inx for choices 1..9, so choice 3 plays 47; choice 0 matches no case and
     * is silent.
     */
    public void voilsn() {
        switch (inx) {
            case 1:
                app.sound.play(45);
                break;
            case 2:
                app.sound.play(46);
                break;
            case 3:
                app.sound.play(47);
                break;
            case 4:
                app.sound.play(48);
                break;
            case 5:
                app.sound.play(49);
                break;
            case 6:
                app.sound.play(50);
                break;
            case 7:
                app.sound.play(51);
                break;
            case 8:
                app.sound.play(52);
                break;
            case 9:
                app.sound.play(53);
                break;
        }
    }
    @Override
    public void onClick(View v){
        // The label is also registered with this listener, but its id matches neither case, so a
        // tap on it only reaches setlns below.
        switch (v.getId()) {
            case R.id.red_btn:
                textviewminus();
                voilsn();
                break;
            case R.id.add_btn:
                textviewadd();
                voilsn();
                break;
        }
        setlns();
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden panel keeps its space and the screen layout
     * does not shift on toggle.
     */
    public void setlns(){
        if (inx == 0) {
            set.setVisibility(View.INVISIBLE);
            setno.setVisibility(View.VISIBLE);
        } else {
            setno.setVisibility(View.INVISIBLE);
            set.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        Button btn1 = (Button)findViewById(R.id.red_btn);
        btn1.setOnClickListener(this);
        Button btn2 = (Button)findViewById(R.id.add_btn);
        btn2.setOnClickListener(this);
        textview = (TextView) findViewById(R.id.text);
        textview.setOnClickListener(this);

        // Restores the last stored choice; textviewaa must run only after textview has been looked
        // up above.
        inx = app.custominx;
        textviewaa();
        Button enter_btn = (Button) findViewById(R.id.cancel);
        enter_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the choice is off, combined and the slot flags are cleared unless combined
                // is 10 or above, as with the set button and back key.
                if (inx > 0) {
                    app.combined = inx;
                }
                else if(app.combined <10)
                {
                    app.combined = 0;
                    Arrays.fill(app.Taidenine, 0);
                }
                // The choice is stored before loading, because the preference key below is built
                // from app.custominx.
                app.custominx = inx;
                if (app.custominx > 0) {
                    app.ordermode = 1;
                    Arrays.fill(app.Taidenine, 0);
                    // Each record is stored under the key "custom" + n in the private "custom"
                    // preferences. A missing key yields the empty string and so falls to the
                    // default branch.
                    SharedPreferences read = getSharedPreferences("custom", MODE_PRIVATE);
                    String val = read.getString("custom" + app.custominx, "");
                    // Strings of 10 characters or fewer are treated as no record. A single
                    // seven-field entry such as "2,5,0,8,2,4,1" is 13 characters and passes.
                    if (val.length() > 10) {
                        String[] arr = val.split("\\|");
                        int len = arr.length;
                        Arrays.fill(app.Taidenine, 0);
                        for (int i = 0; i < len; i++) {
                            // Each '|' separated entry holds seven comma-separated integers: slot
                            // 0..8, its Taideland value, then five Taidelandfun values.
                            // "2,5,0,8,2,4,1" sets Taidenine[2]=1, Taideland[2]=5 and
                            // Taidelandfun[2] to {0,8,2,4,1}. A non-numeric field makes
                            // Integer.valueOf throw NumberFormatException.
                            String[] str = arr[i].split(",");
                            int nine = Integer.valueOf(str[0]);
                            // A slot outside 0..8 leaves the handler at once, before finish and
                            // the sound, with the entries read so far kept.
                            if (nine > 8 || nine < 0) return;
                            app.Taidenine[nine] = 1;
                            app.Taideland[nine] = Integer.valueOf(str[1]);
                            app.Taidelandfun[nine][0] = Integer.valueOf(str[2]);
                            app.Taidelandfun[nine][1] = Integer.valueOf(str[3]);
                            app.Taidelandfun[nine][2] = Integer.valueOf(str[4]);
                            app.Taidelandfun[nine][3] = Integer.valueOf(str[5]);
                            app.Taidelandfun[nine][4] = Integer.valueOf(str[6]);
                        }
                    } else {
                        // With no usable record, only slot 0 is enabled, and it is filled with
                        // fixed default values.
                        Arrays.fill(app.Taidenine, 0);
                        app.Taidenine[0] = 1;
                        app.Taidelandfun[0][0] = 0;
                        app.Taidelandfun[0][1] = 8;
                        app.Taidelandfun[0][2] = 2;
                        app.Taidelandfun[0][3] = 4;
                        app.Taidelandfun[0][4] = 1;
                        app.Taideland[0] = 0x89;
                    }
                }
                // finish only schedules closing, so the sound call after it still runs.
                finish();
                app.sound.play(18);
            }
        });

        set = (LinearLayout) findViewById(R.id.set);
        setno = (LinearLayout) findViewById(R.id.setno);
        setlns();
        Button set_btn = (Button)findViewById(R.id.set_btn);
        set_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike cancel, this stores the choice first and clears combined below whenever
                // it is under 10. The choice is put back into combined only at the end of the
                // handler.
                app.custominx = inx;
                if(app.combined <10) {
                    app.combined = 0;
                    Arrays.fill(app.Taidenine, 0);
                }
                if (app.custominx > 0) {
                    app.ordermode = 1;
                    Arrays.fill(app.Taidenine, 0);
                    SharedPreferences read = getSharedPreferences("custom", MODE_PRIVATE);
                    String val = read.getString("custom" + app.custominx, "");
                    if (val.length() > 10) {
                        String arr[] = val.split("\\|");
                        int len = arr.length;
                        Arrays.fill(app.Taidenine, 0);
                        for (int i = 0; i < len; i++) {
                            String str[] = arr[i].split(",");
                            int nine = Integer.valueOf(str[0]);
                            if (nine > 8 || nine < 0) return;
                            app.Taidenine[nine] = 1;
                            app.Taideland[nine] = Integer.valueOf(str[1]);
                            app.Taidelandfun[nine][0] = Integer.valueOf(str[2]);
                            app.Taidelandfun[nine][1] = Integer.valueOf(str[3]);
                            app.Taidelandfun[nine][2] = Integer.valueOf(str[4]);
                            app.Taidelandfun[nine][3] = Integer.valueOf(str[5]);
                            app.Taidelandfun[nine][4] = Integer.valueOf(str[6]);
                        }
                    } else {
                        // Taidenine was already cleared on the line after ordermode is set, so
                        // enabling slot 0 here leaves it as the only active slot.
                        app.Taidenine[0] = 1;
                        app.Taidelandfun[0][0] = 0;
                        app.Taidelandfun[0][1] = 8;
                        app.Taidelandfun[0][2] = 2;
                        app.Taidelandfun[0][3] = 4;
                        app.Taidelandfun[0][4] = 1;
                        app.Taideland[0] = 0x89;
                    }
                }

                // Opens Order with the slots just loaded, then closes this screen.
                Intent mainIntent = new Intent(Custom.this, Order.class);
                Custom.this.startActivity(mainIntent);
                finish();
                app.sound.play(26);
                // Done after the clear above, so a nonzero choice ends up in app.combined even
                // when combined was under 10.
                if (inx > 0) {
                    app.combined = inx;
                }

            }
        });
    }
    //监听手机返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here. Auto-repeat events while the key is held go
        // to the default handling at the end.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // Same state update as the cancel button.
            if (inx > 0) {
                app.combined = inx;
            }
            else if(app.combined <10)
            {
                app.combined = 0;
                Arrays.fill(app.Taidenine, 0);
            }
            app.custominx = inx;
            if (app.custominx > 0) {
                app.ordermode = 1;
                Arrays.fill(app.Taidenine, 0);
                SharedPreferences read = getSharedPreferences("custom", MODE_PRIVATE);
                String val = read.getString("custom" + app.custominx, "");
                if (val.length() > 10) {
                    String arr[] = val.split("\\|");
                    int len = arr.length;
                    Arrays.fill(app.Taidenine, 0);
                    for (int i = 0; i < len; i++) {
                        String str[] = arr[i].split(",");
                        int nine = Integer.valueOf(str[0]);
                        // Returning true here still consumes the key, but this screen stays open
                        // because finish is skipped.
                        if (nine > 8 || nine < 0) return true;
                        app.Taidenine[nine] = 1;
                        app.Taideland[nine] = Integer.valueOf(str[1]);
                        app.Taidelandfun[nine][0] = Integer.valueOf(str[2]);
                        app.Taidelandfun[nine][1] = Integer.valueOf(str[3]);
                        app.Taidelandfun[nine][2] = Integer.valueOf(str[4]);
                        app.Taidelandfun[nine][3] = Integer.valueOf(str[5]);
                        app.Taidelandfun[nine][4] = Integer.valueOf(str[6]);
                    }
                } else {

                    app.Taidenine[0] = 1;
                    app.Taidelandfun[0][0] = 0;
                    app.Taidelandfun[0][1] = 8;
                    app.Taidelandfun[0][2] = 2;
                    app.Taidelandfun[0][3] = 4;
                    app.Taidelandfun[0][4] = 1;
                    app.Taideland[0] = 0x89;
                }
            }
            finish();
            app.sound.play(18);
            // Consumes the key so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

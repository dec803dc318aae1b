/*
 * Shows a running ball-launching session and lets the user change the launch frequency, stop, or
 * open the landing-point settings screen. onCreate packs the indices of enabled landing points
 * into inxarr, draws the screen with updateinterface, and starts a runnable that redraws from
 * fields on app every 200 ms, with the first run after 1 s. When app.gstop is set, the runnable
 * plays a tone and closes the screen 2.5 s later. workflg controls whether the runnable reposts
 * itself, and onDestroy clears it. All text is chosen by app.lang: 0, 1, or any other value.
 */
package com.albelio.tabletennisrobot;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Timer;

public class Working extends BaseAct{

    private Timer mTimer;
    LinearLayout farLay,nearLay,speedly,radianly,freqly;
    Button frequpbtn,freqdnbtn;
    TextView speedtx,rad,fre;
    /**
     * Indexed by column 0 of the current Taidelandfun row, with valid values 0 to 8. The three
     * label arrays share this order and are picked by app.lang.
     */
    String[] bordarr = {
            "上  旋",
            "下  旋",
            "不  旋",
            "左  旋",
            "右  旋",
            "左侧上",
            "左侧下",
            "右侧上",
            "右侧下",
    };
    String[] bordarr_tw = {
            "上  旋",
            "下  旋",
            "不  旋",
            "左  旋",
            "右  旋",
            "左側上",
            "左側下",
            "右側上",
            "右側下",
    };
    String[] bordarr_eng = {
            "Top spin",
            "Under spin",
            "No spin ",
            "L.side spin",
            "R.side spin",
            "Top L.S.",
            "Under L.S.",
            "Top R.S.",
            "Under R.S.",
    };
    /**
     * Holds the indices of landing points whose Taidenine entry is positive, packed from slot 0.
     * app.gcurb indexes into it, and any unused slots stay 0.
     */
    int [] inxarr =new int[9];
    /**
     * 1 while the screen is active. The polling runnable reposts itself only while this is 1.
     */
    int workflg = 0;

    /**
     * Sets gcurmode to 1 and sends debugstartcmd before opening Landingfunctions. getDevice only
     * shows a warning, so the screen opens even when disconnected.
     */
    View.OnClickListener setls = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            app.gcurmode = 1;

            app.debugstartcmd();

            getDevice();

            Intent mainIntent = new Intent(Working.this, Landingfunctions.class);
            Working.this.startActivity(mainIntent);

            app.sound.play(12);

        }
    };

    View.OnClickListener freqls = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Keeps gfreq in 1..10. For example, pressing up at 10 gives 11, which is clamped back
            // to 10. Any other view id still redraws and resends the command.
            switch (view.getId())
            {

                case R.id.down_btn:

                    getDevice();

                    app.gfreq-=1;
                    if(app.gfreq<=1)
                        app.gfreq = 1;

                    app.sound.play(32);

                    break;

                case R.id.up_btn:

                    getDevice();

                    app.gfreq+=1;
                    if(app.gfreq>=10)
                        app.gfreq = 10;

                    app.sound.play(35);
                    break;
                default:
                    break;
            }

            updateinterface();
            // The device receives a zero-based value, so gfreq 3 is sent as 2 and the range
            // becomes 0..9.
            app.freqcmd(app.gfreq-1);
        }
    };
    Handler handler = new Handler();
    /**
     * Polls the app state every 200 ms while workflg is 1. If an exception is thrown before
     * postDelayed runs, the runnable is not reposted and polling stops.
     */
    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            try
            {

                if(app.gstop==1)
                {
                    //提示音
                    app.sound.play(-1);
                    updateinterface();

                    // gstop is cleared right away so that the delayed finish is scheduled only
                    // once. Polling keeps running during the 2.5 s wait.
                    app.gstop = 0;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Resets the time and count settings before closing, so the next
                            // session starts unset.
                            app.gbtime = 0;
                            app.gbcnt = 0;
                            app.gstop = 0;
                            Working.this.finish();
                        }
                    },2500);

                    updateinterface();

                    if(workflg == 1)
                    handler.postDelayed(this, 200);
                }
                else {

                    updateinterface();
                    if(workflg == 1)
                    handler.postDelayed(this, 200);
                }

            }
            catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    /**
     * Treats the device as disconnected when offlineflg reaches 10 or connflg is below 1. It only
     * shows a dialog, so callers continue either way.
     */
    public void getDevice() {

        if(app.offlineflg>=10 || app.connflg < 1)
        {
            if(app.lang == 0)
            promptstring("未连接到蓝牙设备");
            else if(app.lang == 1)
            promptstring("未連接到藍牙設備");
            else
                promptstring("Not connected to Bluetooth device");
        }

    }
    /**
     * Expects app.lang to be 0, 1 or 2, because the button label is taken from a three-entry array
     * by that index.
     */
    void promptstring(String prompt)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(prompt);

        String[] enterarr = new String[]{
                "确定",
                "確定",
                "YES",
        };

        // The button only closes the dialog.
        builder.setPositiveButton(enterarr[app.lang], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_working);

        getDevice();

        Button pause_btn = (Button)findViewById(R.id.pause);
        // Stops the device before closing the screen.
        pause_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                app.stopcmd();
                Working.this.finish();
                app.sound.play(13);
            }
        });

        int i,j = 0;//有效落点统计

        // For example, if Taidenine starts {0,2,0,1}, inxarr starts {1,3}, and gcurb 0 then refers
        // to landing point 1.
        for(i=0;i<9;i++)
        {
            if(app.Taidenine[i]>0)
            {
                inxarr[j] = i;
                j+=1;
            }
        }

        nearLay = (LinearLayout)findViewById(R.id.nearballs);
        farLay = (LinearLayout)findViewById(R.id.farballs);

        frequpbtn = (Button)findViewById(R.id.up_btn);
        freqdnbtn = (Button)findViewById(R.id.down_btn);

        speedtx = (TextView)findViewById(R.id.speedtext);
        rad = (TextView)findViewById(R.id.radian);
        fre = (TextView)findViewById(R.id.frequency);

        freqdnbtn.setOnClickListener(freqls);
        frequpbtn.setOnClickListener(freqls);

        Button  setbtn = (Button)findViewById(R.id.set_btn);
        setbtn.setOnClickListener(setls);

        // Draws once immediately. The first poll only runs after 1000 ms.
        updateinterface();

        // Set before posting so that the first run of the runnable reposts itself.
        workflg = 1;
        handler.postDelayed(runnable, 1000);

    }

    /**
     * Redraws every view from app state. It reads the Taidelandfun row of the current point,
     * inxarr[gcurb]: column 0 is the spin label index, columns 1 and 2 are the up and down speeds,
     * and column 3 is shown in the radian view.
     */
    public void updateinterface() {

        int radian = app.Taidelandfun[inxarr[app.gcurb]][3];
        rad.setText(""+radian);

        int freq = app.gfreq;
        // Pads to two digits, so 5 becomes "05".
        DecimalFormat freqformat = new DecimalFormat("00");

        String freqstr = freqformat.format(freq);

        fre.setText(freqstr);

        int combined = app.combined;
        int inx;

        TextView com1 = (TextView)findViewById(R.id.combined);
        // 0 means unset, 1 to 9 means a custom program, and values above 10 mean a built-in one. A
        // value of exactly 10 leaves the text unchanged.
        if(combined == 0)
        {
            if(app.lang == 0)
            com1.setText("未设置");
            else if(app.lang == 1)
            com1.setText("未設置");
            else
                com1.setText("No set");
        }
        else if(combined>0 && combined <10)
        {
            if(app.lang == 0)
            com1.setText("自编"+combined);
            else if(app.lang == 1)
            com1.setText("自編"+combined);
            else
                com1.setText("Custom "+combined);
        }
        else if(combined >10)
        {
            inx = app.buildininx;
            if(app.lang == 0)
            {
                // buildininx 1 to 10 is shown as the first tier, 11 to 20 as the second, and
                // anything higher as the third. For example, 15 becomes "中级15".
                if (inx <= 10)
                    com1.setText("初级" + inx);
                else if (inx <= 20)
                    com1.setText("中级" + inx);
                else
                    com1.setText("高级" + inx);
            }else if(app.lang == 1)
            {
                if (inx <= 10)
                    com1.setText("初級" + inx);
                else if (inx <= 20)
                    com1.setText("中級" + inx);
                else
                    com1.setText("高級" + inx);
            }else
            {
                if (inx <= 10)
                    com1.setText("Low" + inx);
                else if (inx <= 20)
                    com1.setText("Medium" + inx);
                else
                    com1.setText("High" + inx);
            }
        }
        TextView xuzhv = (TextView)findViewById(R.id.border);
        if(app.lang == 0)
        xuzhv.setText(bordarr[app.Taidelandfun[inxarr[app.gcurb]][0]]);
        else if(app.lang == 1)
        xuzhv.setText(bordarr_tw[app.Taidelandfun[inxarr[app.gcurb]][0]]);
        else
            xuzhv.setText(bordarr_eng[app.Taidelandfun[inxarr[app.gcurb]][0]]);

        DecimalFormat dfup = new DecimalFormat("00" );
        String upstr =  dfup.format(app.Taidelandfun[inxarr[app.gcurb]][1]);
        String dnstr =  dfup.format(app.Taidelandfun[inxarr[app.gcurb]][2]);

        if(app.lang != 0 && app.lang != 1)
        speedtx.setText("Up "+upstr+" Down "+dnstr);
        else
        speedtx.setText("上 "+upstr+" 下 "+dnstr);



        TextView numtimev = (TextView)findViewById(R.id.numertime);

        String count;
        // Later branches overwrite earlier ones. If both gbtime and gbcnt are positive, the count
        // text wins, and if both are 0 the text reads unset.
        if(app.gbtime > 0) {
            DecimalFormat df1 = new DecimalFormat("000");
            count = df1.format(app.gbtime);
            if(app.lang != 0 && app.lang != 1)
            numtimev.setText(count + " Min");
            else
            numtimev.setText(count + " 分");

        }

        if(app.gbcnt > 0) {
            DecimalFormat df1 = new DecimalFormat("000");
            count = df1.format(app.gbcnt);
            if(app.lang != 0 && app.lang != 1)
            numtimev.setText(count + " Count");
            else
            numtimev.setText(count + " 次");
        }

        if(app.gbtime==0 && app.gbcnt==0) {
            if(app.lang == 0)
            numtimev.setText("未设置");
            else if(app.lang == 1)
            numtimev.setText("未設置");
            else
                numtimev.setText("No set");
        }

        // A non-negative lastBallcnt replaces the text, preferring count mode. For example, gbcnt
        // 50 with lastBallcnt 7 shows "007 Count".
        if(app.lastBallcnt >= 0 && app.gbcnt > 0) {
            DecimalFormat df1 = new DecimalFormat("000");
            String count1 = df1.format(app.lastBallcnt);

            if(app.lang != 0 && app.lang != 1)
            numtimev.setText(count1 + " Count");
            else
            numtimev.setText(count1 + " 次");
        }
        else if(app.lastBallcnt >= 0 && app.gbtime > 0) {
            DecimalFormat df1 = new DecimalFormat("000");
            String count1 = df1.format(app.lastBallcnt);

            if(app.lang != 0 && app.lang != 1)
            numtimev.setText(count1 + " Min");
            else
            numtimev.setText(count1 + " 分");
        }


        Button setbtn = (Button)findViewById(R.id.set_btn);
        // Shows the one-based number of the current landing point. For example, inxarr[gcurb] 4 is
        // shown as "5".
        setbtn.setText(""+(inxarr[app.gcurb]+1));

        // Resets the first 11 buttons in each row to white before marking, so each layout needs at
        // least 11 children.
        for(int back = 0;back < 11; back++)
        {
            Button btn = (Button) farLay.getChildAt(back);
            btn.setBackgroundResource(R.drawable.ball_white);
        }
        for(int back = 0;back < 11; back++)
        {
            Button btn = (Button) nearLay.getChildAt(back);
            btn.setBackgroundResource(R.drawable.ball_white);
        }

        Button btn;

        //标记
        int[][] arr1=new int[2][];//两行
        arr1[0] = new int[20];
        arr1[1] = new int[20];

        for(int k=0;k<9;k++)
        {

            if(app.Taidenine[k]>0)
            {

                // Values below 128 are positions in the near row. Values of 128 and above are in
                // the far row, offset by 128, so 130 maps to far child 2.
                if(app.Taideland[k]<128)
                {
                    btn = (Button) nearLay.getChildAt(app.Taideland[k]);

                    if (k == inxarr[app.gcurb])
                    {
                        arr1[0][app.Taideland[k]] = 1;
                        btn.setBackgroundResource(R.drawable.ball_red);
                    } else if(arr1[0][app.Taideland[k]] <= 0)
                        btn.setBackgroundResource(R.drawable.ball_yellow);
                }
                if(app.Taideland[k]>=128)
                {
                    btn = (Button) farLay.getChildAt(app.Taideland[k]-128);

                    if(k == inxarr[app.gcurb])
                    {
                        arr1[1][app.Taideland[k]-128] = 1;
                        btn.setBackgroundResource(R.drawable.ball_red);
                    }
                    else if(arr1[1][app.Taideland[k]-128] <= 0)
                        btn.setBackgroundResource(R.drawable.ball_yellow);
                }
            }
        }

        Log.d("aabbcc","updateinterface");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further reposting. A run that is already posted may still execute once.
        workflg = 0;
        Log.d(TAG,"onDestory");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Does the same as the pause button but without a sound. Repeated key events are ignored.
    if ((keyCode == KeyEvent.KEYCODE_BACK)
            && event.getRepeatCount() == 0) {
        app.stopcmd();
        Working.this.finish();
        return true;
    }

    return super.onKeyDown(keyCode, event);
}
    @Override
    protected void onResume() {

        super.onResume();

        // Turns decoding on each time the screen resumes, but only if the LE service exists.
        if(app.mLeService!=null)
            app.mLeService.setDecode(true);

    }
}

/*
 * Edits five settings of one ball slot: the spin type index, two levels named up and down, radian
 * and a count. The title tabs go through listlsn, which sets mode and menuinx. updateinterface
 * then picks which value view is visible and highlights the tab, and displayright draws the
 * current value. The up and down buttons change the setting chosen by mode. onCreate loads the
 * values from a row of app.Taidelandfun. When app.gcurmode is 0, the values are written back when
 * the screen is left with cancel or back; when it is 1, every change is copied into the shared
 * table by modecopyargs and followed by app.debugstartcmd.
 */
package com.albelio.tabletennisrobot;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Landingfunctions extends BaseAct implements View.OnClickListener {
    /**
     * inx indexes the nine spin labels and the preset table in onClick, and is held to 0..8. up
     * and down are image levels kept within 0..10, and radian is kept within 1..7. These starting
     * values are replaced in onCreate from app.Taidelandfun.
     */
    int inx = 3, up = 9, down = 9, radian = 6;
    /**
     * The three label arrays are parallel, one entry per spin index. app.lang 0 picks this one, 1
     * picks bordarr_tw, and any other value picks bordarr_eng.
     */
    String[] bordarr = {"上  旋", "下  旋", "不  旋", "左  旋", "右  旋",
            "左侧上", "左侧下", "右侧上", "右侧下"};
    String[] bordarr_tw = {"上  旋", "下  旋", "不  旋", "左  旋", "右  旋",
            "左側上", "左側下", "右側上", "右側下"};
    String[] bordarr_eng = {"Top spin", "Under spin", "No spin ", "L.side spin",
            "R.side spin", "Top L.S.", "Under L.S.", "Top R.S.", "Under R.S."};
    /**
     * number is the count shown in set_view01 under mode 4. Its lower bound is 0 when app.gcurmode
     * is 0 and 1 otherwise. A value of 0 clears the slot's app.Taidenine flag when the cancel
     * button closes the screen.
     */
    int number = 1;
    TextView title_down, title_border, title_radian;
    TextView title_second, title_up;
    TextView set_view01;
    ImageView set_view02;
    /**
     * Filled in onCreate with the indexes of slots whose app.Taidenine entry is positive, in
     * ascending order; unused trailing entries stay 0.
     */
    int[] inxarr=new int[9];

    /**
     * menuinx picks the visible value view: 0 is the text set_view01 and 1 is the image
     * set_view02. mode picks what the up and down buttons change: 0 spin type, 1 up, 2 down, 3
     * radian, 4 number.
     */
    int menuinx = 0;
    int mode = 0;
    /**
     * Shared by the five title tabs. Each tab sets mode and menuinx for its setting and plays its
     * own sound. An unknown id keeps the old mode but still restyles and redraws, which needs the
     * clicked view to be a TextView.
     */
    View.OnClickListener listlsn = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.title_border:
                    mode = 0;
                    menuinx = 0;
                    app.sound.play(10);
                    break;
                case R.id.title_radian:
                    menuinx = 1;
                    mode = 3;
                    app.sound.play(11);
                    break;
                case R.id.title_second:
                    menuinx = 0;
                    mode = 4;
                    app.sound.play(23);
                    break;
                case R.id.title_down:
                    mode = 2;
                    menuinx = 1;
                    app.sound.play(22);
                    break;
                case R.id.title_up:
                    mode = 1;
                    menuinx = 1;
                    app.sound.play(21);
                    break;
                default:
                    break;
            }
            updateinterface((TextView) v);
            displayright();
        }
    };

    /**
     * Each of these four listener classes plays its tab sound and, when app.gcurmode is 1, pushes
     * the current values with modecopyargs before app.debugstartcmd. Only the radian listener acts
     * when gcurmode is 0, sending app.huducmd with the current radian.
     */
    class numberonClick implements View.OnClickListener {
        public void onClick(View v) {
            app.sound.play(23);
            if (app.gcurmode == 1) {
                modecopyargs();
                app.debugstartcmd();
            }
        }
    }

    class radianClickListener implements View.OnClickListener {
        public void onClick(View v) {
            app.sound.play(11);
            if (app.gcurmode == 0) {
                app.huducmd(radian);
            } else {
                modecopyargs();
                app.debugstartcmd();
            }
        }
    }

    class downClickListener implements View.OnClickListener {
        public void onClick(View v) {
            app.sound.play(22);
            if (app.gcurmode == 1) {
                modecopyargs();
                app.debugstartcmd();
            }
        }
    }

    class upClickListener implements View.OnClickListener {
        public void onClick(View v) {
            app.sound.play(21);
            if (app.gcurmode == 1) {
                modecopyargs();
                app.debugstartcmd();
            }
        }
    }

    /**
     * Moves one step along the label list and stops at the last entry: from inx 8 it stays 8, so
     * both the label and the preset stay on the last spin.
     */
    public void borderadd() {
        inx++;
        if (inx >= 8) {
            inx = 8;
        }
        if (app.lang == 0) {
            set_view01.setText(bordarr[inx]);
        } else if (app.lang == 1) {
            set_view01.setText(bordarr_tw[inx]);
        } else {
            set_view01.setText(bordarr_eng[inx]);
        }
    }

    /**
     * Mirror of borderadd that stops at index 0. The log shows inx before clamping, so it can read
     * -1 when the first label was already shown.
     */
    public void borderminus() {
        inx--;
        Log.d("TAG", "" + inx);
        if (inx <= 0) {
            inx = 0;
        }
        if (app.lang == 0) {
            set_view01.setText(bordarr[inx]);
        } else if (app.lang == 1) {
            set_view01.setText(bordarr_tw[inx]);
        } else {
            set_view01.setText(bordarr_eng[inx]);
        }
    }

    public void onClick(View v) {
        // spin presets: {up, down} pair per spin index
        int[] arr = {8, 2, 1, 5, 5, 4, 5, 1, 1, 5, 7, 1, 0, 6, 7, 1, 0, 6};
        // Example for mode 0: with inx 2, pressing down_btn moves to inx 3 and reads arr[6] = 5
        // and arr[7] = 1. So up becomes 5, down becomes 1, and sound 39 (inx + 36) plays.
        switch (v.getId()) {
            // up_btn walks the spin list backwards through borderminus while raising the numeric
            // settings; down_btn does the reverse.
            case R.id.up_btn:
                if (mode == 0) {
                    borderminus();
                    up = arr[inx * 2 + 0];
                    down = arr[inx * 2 + 1];
                    app.sound.play(inx + 36);
                } else if (mode == 1) {
                    upadd();
                    app.sound.play(35);
                } else if (mode == 2) {
                    downadd();
                    app.sound.play(35);
                } else if (mode == 3) {
                    radianadd();
                    app.sound.play(78);
                } else if (mode == 4) {
                    textviewadd();
                    app.sound.play(35);
                }
                break;
            case R.id.down_btn:
                if (mode == 0) {
                    borderadd();
                    up = arr[inx * 2 + 0];
                    down = arr[inx * 2 + 1];
                    app.sound.play(inx + 36);
                } else if (mode == 1) {
                    upminus();
                    app.sound.play(32);
                } else if (mode == 2) {
                    downminus();
                    app.sound.play(32);
                } else if (mode == 3) {
                    radianminus();
                    app.sound.play(77);
                } else if (mode == 4) {
                    textviewminus();
                    app.sound.play(32);
                }
                break;
        }
        // Runs after every click on this listener. With app.gcurmode 0, only a radian change is
        // sent straight away through app.huducmd. With gcurmode 1, all five values are copied to
        // the shared table and app.debugstartcmd is issued, even when a limit left the value
        // unchanged.
        if(app.gcurmode==0)
        {
            if(mode==3)
            app.huducmd(radian);
        }
        if(app.gcurmode==1) {
            modecopyargs();
            app.debugstartcmd();
        }

    }

    /**
     * Raises up by one to at most 10 and shows it as the image level of set_view02.
     */
    public void upadd() {
        Log.d("TAG", "" + up);
        if (up < 10) {
            up++;
        }
        set_view02.setImageLevel(up);
    }

    public void upminus() {
        Log.d("TAG", "" + up);
        // Refuses to lower up from 1 while down is 0, so this step alone cannot bring both to 0,
        // and the image is then left untouched. Example: up 1 with down 0 stays as it is; up 1
        // with down 2 gives up 0.
        if (down != 0 || up != 1) {
            if (up > 0) {
                up--;
            }
            set_view02.setImageLevel(up);
        }
    }

    public void downadd() {
        if (down < 10) {
            down++;
        }
        set_view02.setImageLevel(down);
    }

    public void downminus() {
        Log.d("TAG", "" + down);
        // Same rule as upminus with the roles swapped: down cannot drop from 1 to 0 while up is 0.
        if (up != 0 || down != 1) {
            if (down > 0) {
                down--;
            }
            set_view02.setImageLevel(down);
        }
    }

    /**
     * radianadd and radianminus hold radian within 1..7. In mode 3 it is drawn on the border_view
     * image that updateinterface sets for the radian tab.
     */
    public void radianadd() {
        radian++;
        if (radian >= 7) {
            radian = 7;
        }
        set_view02.setImageLevel(radian);
    }

    public void radianminus() {
        Log.d("TAG", "" + radian);
        radian--;
        if (radian <= 1) {
            radian = 1;
        }
        set_view02.setImageLevel(radian);
    }

    public void textviewadd() {
        number++;
        if (number >= 9) {
            number = 9;
        }
        set_view01.setText("" + number);
    }

    public void textviewminus() {
        number--;
        // In gcurmode 0 the count can reach 0, which the cancel button treats as removing the
        // slot; in any other mode it stays at least 1.
        if (app.gcurmode == 0) {
            if (number <= 0) {
                number = 0;
            }
        } else {
            if (number <= 1) {
                number = 1;
            }
        }
        set_view01.setText("" + number);
    }

    /**
     * Redraws only the view that belongs to the current mode. Mode 0 uses the language-matched
     * label; the other modes use the image level or the count text.
     */
    public void displayright() {
        if (mode == 0) {
            if (app.lang == 0) {
                set_view01.setText(bordarr[inx]);
            } else if (app.lang == 1) {
                set_view01.setText(bordarr_tw[inx]);
            } else {
                set_view01.setText(bordarr_eng[inx]);
            }
        } else if (mode == 1) {
            set_view02.setImageLevel(up);
        } else if (mode == 2) {
            set_view02.setImageLevel(down);
        } else if (mode == 3) {
            set_view02.setImageLevel(radian);
        } else if (mode == 4) {
            set_view01.setText("" + number);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landingfunctions);

        Button up_btn = (Button) findViewById(R.id.up_btn);
        up_btn.setOnClickListener(this);

        Button down_btn = (Button) findViewById(R.id.down_btn);
        down_btn.setOnClickListener(this);
        set_view01 = (TextView) findViewById(R.id.set_view01);
        set_view02 = (ImageView) findViewById(R.id.set_view02);

        title_border = (TextView) findViewById(R.id.title_border);
        title_up = (TextView) findViewById(R.id.title_up);
        title_down = (TextView) findViewById(R.id.title_down);
        title_radian = (TextView) findViewById(R.id.title_radian);
        title_second = (TextView) findViewById(R.id.title_second);
        // Example: if app.Taidenine is positive only at 1 and 3, inxarr becomes {1, 3, 0, ...}, so
        // app.gcurb 1 selects slot 3 below.
        int j=0;
        for (int i = 0; i < 9; i++) {
            if( app.Taidenine[i] > 0)
            {
                inxarr[j]=i;
                j++;
            }
        }
        // gcurmode 0 edits the slot at app.curInx directly; other modes take the app.gcurb-th
        // enabled slot through inxarr. Columns 0..4 hold spin index, up, down, radian and number.
        if(app.gcurmode==0) {
            inx = app.Taidelandfun[app.curInx][0];
            up = app.Taidelandfun[app.curInx][1];
            down = app.Taidelandfun[app.curInx][2];
            radian = app.Taidelandfun[app.curInx][3];
            number = app.Taidelandfun[app.curInx][4];
        }else
        {
            int cur=inxarr[app.gcurb];
            inx = app.Taidelandfun[cur][0];
            up = app.Taidelandfun[cur][1];
            down = app.Taidelandfun[cur][2];
            radian = app.Taidelandfun[cur][3];
            number = app.Taidelandfun[cur][4];
        }
        Log.d(TAG,"radian:"+ radian);
        // This always uses the first label array, but mode is still 0 here, so the displayright
        // call right after replaces it with the language-matched label.
        set_view01.setText(bordarr[inx]);
         displayright();
        // The cancel button also confirms. In gcurmode 0 it writes the five values back to the
        // slot and drops the slot when number is 0. Otherwise it returns to gcurmode 0 and stops
        // the running command, since modecopyargs already stored each change.
        Button enter_btn = (Button) findViewById(R.id.cancel);
        enter_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(app.gcurmode==0) {
                    app.Taidelandfun[app.curInx][0] = inx;
                    app.Taidelandfun[app.curInx][1] = up;
                    app.Taidelandfun[app.curInx][2] = down;
                    app.Taidelandfun[app.curInx][3] = radian;
                    app.Taidelandfun[app.curInx][4] = number;
                    if (number == 0)
                        app.Taidenine[app.curInx] = 0;
                }
                else {
                    app.gcurmode = 0;
                    app.debugstopcmd();
                }
                finish();
                app.sound.play(18);
            }
        });
        title_border.setOnClickListener(listlsn);
        title_second.setOnClickListener(listlsn);
        title_up.setOnClickListener(listlsn);
        title_down.setOnClickListener(listlsn);
        title_radian.setOnClickListener(listlsn);
    }
    /**
     * Writes the current five values into app.Taidelandfun at row app.inxarr[app.gcurb]. It does
     * nothing in gcurmode 0, where values are saved on exit instead.
     */
    void modecopyargs()
    {
        if(app.gcurmode!=0) {
            app.Taidelandfun[app.inxarr[app.gcurb]][0] = inx;
            app.Taidelandfun[app.inxarr[app.gcurb]][1] = up;
            app.Taidelandfun[app.inxarr[app.gcurb]][2] = down;
            app.Taidelandfun[app.inxarr[app.gcurb]][3] = radian;
            app.Taidelandfun[app.inxarr[app.gcurb]][4] = number;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back acts like cancel, except that it never clears app.Taidenine when number is 0 and
        // plays no sound. Only the first press event (repeat count 0) is handled, and returning
        // true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(app.gcurmode==0) {
                app.Taidelandfun[app.curInx][0] = inx;
                app.Taidelandfun[app.curInx][1] = up;
                app.Taidelandfun[app.curInx][2] = down;
                app.Taidelandfun[app.curInx][3] = radian;
                app.Taidelandfun[app.curInx][4] = number;
            }
            else {
                app.gcurmode = 0;
                app.debugstopcmd();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Called on each tab click. It shows the text view for the spin and count tabs and the image
     * view for the level tabs, and chooses the border_view image only for the radian tab. It
     * repaints all five tabs white before marking the clicked one red.
     */
    void updateinterface(TextView cur) {
        TextView titleA[] = new TextView[]{title_border, title_up, title_down,
                title_radian, title_second};
        if (menuinx == 0) {
            set_view01.setVisibility(android.view.View.VISIBLE);
            set_view02.setVisibility(android.view.View.INVISIBLE);
        } else if (menuinx == 1) {
            set_view02.setVisibility(android.view.View.VISIBLE);
            set_view01.setVisibility(android.view.View.INVISIBLE);
        }
        if (cur.getId() == R.id.title_radian) {
            set_view02.setImageResource(R.drawable.border_view);
        } else set_view02.setImageResource(R.drawable.landing_view);
        for (int i = 0; i < 5; i++)
            titleA[i].setTextColor(Color.WHITE);
        cur.setTextColor(Color.RED);
    }
}

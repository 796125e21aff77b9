/*
 * Watches the SMS inbox for 17- or 18-char status messages, shows the state of four inputs from a
 * chosen message as checkboxes, and keeps a small on-device log of input changes. A
 * self-restarting CountDownTimer ticks every 10 s; each tick may call GetBody to rebuild the
 * message table (mNomer, mTxt, mDatr, mPers, slots 1..mCor) and, when mBsms is set, ShowVd to
 * apply the selected message. Saved state lives in mCn, written as 45 lines to the private file
 * named by dataFileName: slot 0 is the last stored state string, slots 1..16 are checkbox labels,
 * and slots 20..44 are log lines, newest first. RdFile runs before anything reads mCn, and Klava
 * dispatches button clicks that toggle lists, edit labels or reset the log.
 */
package com.ex.e21demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class Ma21d extends AppCompatActivity {
    /**
     * mShe, mAr and mOb track whether the label editor, the log view and the message list are
     * shown; mBsms asks the next tick to run ShowVd; mOld skips one inbox scan; mBlok shows the
     * progress bar for a few ticks; mHasEntries is set once any valid message has been stored.
     */
    public  boolean mAr,  mOb, mShe, mKrd,
                    mBsms, mOld, mBlok, mHasEntries;

    /**
     * mCor is the number of messages stored by the last scan that found any, mUko the selected
     * message index (1..mCor), mUke the label slot being edited (1..16), and mProgressTicks the
     * ticks the bar has stayed visible.
     */
    public  int mCor, mUko, mProgressTicks, mUke ;
    public  EditText mEt, mEt2;

    public  ProgressBar   mPb;

    String TAG = "mylogs",      dataFileName = "arx";

    /**
     * Message table indexed from 1: GetBody fills at most slots 1..21, while Obekt reads slots
     * 1..24 and prints a blank line for each empty one.
     */
    public String[] mNomer = new String[30], mTxt = new String[30], mDatr = new String[30],
            mPers = new String[30];
    public char mLastSender[] = new char[14];
    /**
     * Index 45 is written by insertNew as the overflow of the log and is never saved, since
     * WraFile and RdFile stop at 44.
     */
    public String mCn[] = new String[50];                       //---ARCHIVE---
    /**
     * mLastInputs keeps the last seen value of inputs 1..4, so that only a change from not '1' to '1' is
     * logged. Before the first message its chars are '\0', so every input that is '1' counts as
     * newly set.
     */
    public char mLastInputs[] = new char[20], mStoredState[] = new char[20];    //---INPUT SIGNAL STATUS---

    public TextView mDi1;
    public TextView mDi2;
    public TextView mDi3;
    public CheckBox mCh1, mCh2, mCh3, mCh4, mCh5,
            mCh6, mCh7, mCh8, mCh9, mCh10, mCh11, mCh12,
            mCh13, mCh14, mCh15, mCh16 ;
    int lastProgress;
    public  String mPd,  mTitl = "ACME GSM demo4", mLast, mDay;
    public  String[] mKont = new String[40], mKnum = new String[40];
    public  ProgressDialog pd;
    public  int mCot;
    /**
     * Runs for 10 minutes with a tick every 10 s and restarts itself in onFinish, so ticks
     * continue for as long as the activity lives.
     */
    private CountDownTimer tickTimer = new CountDownTimer(10*60*1000, 10000) {
                @Override
                public void onTick(long l) {
                      mCot++;
                      if(mCot>100) mCot = 1;
                      mPd = mCot  + ".";
                      mDi3.setText(mPd);
                       // No scan while mCot is 1, which is the first tick and again each time the
                       // counter wraps from 100. There is also no scan on the tick right after the
                       // message list is closed (mOld), because Norm has just picked mUko from the
                       // current table. mOld is cleared below, so it skips only one scan.
                       if(mCot>1) if(!mOld) {GetBody();}
                       if(mBsms) {ShowVd();}
                       mOld = false;
                       // Keeps the progress bar up for two ticks. On the third tick mProgressTicks reaches 3
                       // and the bar is hidden again.
                       if(mBlok) {
                           mPb.setVisibility(View.VISIBLE);mProgressTicks++;
                           if(mProgressTicks > 2){ mBlok = false; mProgressTicks = 0; mPb.setVisibility(View.INVISIBLE);}
                       }
                   }
                @Override
                public void onFinish() {
                       // Restarting here is why onDestroy must cancel the timer, or ticks would
                       // keep touching the views after the activity is gone.
                       tickTimer.start();
                }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_ma21d);

                mDi1 = (TextView) findViewById(R.id.textView);
                mDi2 = (TextView) findViewById(R.id.textView2);
                mDi3 = (TextView) findViewById(R.id.textView3);
                mCh1 = (CheckBox) findViewById(R.id.checkBox);mCh2 = (CheckBox) findViewById(R.id.checkBox2);
                mCh3 = (CheckBox) findViewById(R.id.checkBox3);mCh4 = (CheckBox) findViewById(R.id.checkBox4);
                mCh5 = (CheckBox) findViewById(R.id.checkBox5);mCh6 = (CheckBox) findViewById(R.id.checkBox6);
                mCh7 = (CheckBox) findViewById(R.id.checkBox7);mCh8 = (CheckBox) findViewById(R.id.checkBox8);
                mCh9 = (CheckBox) findViewById(R.id.checkBox9);mCh10 = (CheckBox) findViewById(R.id.checkBox10);
                mCh11 = (CheckBox) findViewById(R.id.checkBox11);mCh12 = (CheckBox) findViewById(R.id.checkBox12);
                mCh13 = (CheckBox) findViewById(R.id.checkBox13);mCh14  = (CheckBox) findViewById(R.id.checkBox14);
                mCh15 = (CheckBox) findViewById(R.id.checkBox15);
                mCh16 = (CheckBox) findViewById(R.id.checkBox16);
                mEt2 = (EditText) findViewById(R.id.editText2);
                mEt = (EditText) findViewById(R.id.editText);
                mEt.setVisibility(View.INVISIBLE);
                 mPb = (ProgressBar) findViewById(R.id.progressBar);
                // RdFile runs first so that insertNew shifts the loaded log. The startup stamp
                // then sits in slot 20 only in memory until the next WraFile.
                RdFile();
                mLast = GetDate();
                mDi2.setText(mLast);
                insertNew(mLast);
                tickTimer.start();
                mBlok = true;
        }

    @Override
    protected void onDestroy() {
                tickTimer.cancel();
                super.onDestroy();
        }

    /**
     * Writes slots 0..44 as CRLF-terminated lines, an ending readLine accepts, so RdFile reads the
     * same 45 slots back. The checkbox labels are refreshed from mCn first, and a null slot
     * becomes the text null through string concatenation.
     */
    public void WraFile(){
        String text = "";
        try{
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                openFileOutput(dataFileName, MODE_PRIVATE)));
                labelInputs();
                for(int n = 0; n<45; n++){
                    text +=  mCn[n] +"\r\n";
                }
                bufferedWriter.write(text);
                bufferedWriter.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d(TAG, "ФАЙЛ НЕ НАЙДЕН");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    /**
     * Reads exactly 45 lines into mCn[0..44]; readLine returns null past the end, so a shorter
     * file leaves nulls in the tail. When there is no file yet, every slot, including 0 and the
     * log, gets a default such as '3  ВХОД' and the file is created. Slot 0 is then not 17 chars
     * long, so ShowVd compares against all zeros.
     */
    public void RdFile(){
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                openFileInput(dataFileName)));

                for(int n = 0; n<45; n++){
                    mCn[n] = bufferedReader.readLine();
                }
                bufferedReader.close();
                labelInputs();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                for(int n = 0; n<45; n++){
                    mCn[n] = (n + "  ВХОД");
                }
                WraFile();
                Toast.makeText(Ma21d.this, "АРХИВ СОЗДАН",
                    Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "FILE NOT FOUND");
            }

        }

    /**
     * Checkbox k shows the label in mCn[k]; slot 0 and slots 17..19 have no checkbox.
     */
    public void labelInputs(){
            mCh1.setText(mCn[1]);
            mCh2.setText(mCn[2]);
            mCh3.setText(mCn[3]);
            mCh4.setText(mCn[4]);
            mCh5.setText(mCn[5]);
            mCh6.setText(mCn[6]);
            mCh7.setText(mCn[7]);
            mCh8.setText(mCn[8]);
            mCh9.setText(mCn[9]);
            mCh10.setText(mCn[10]);

            mCh11.setText(mCn[11]);
            mCh12.setText(mCn[12]);
            mCh13.setText(mCn[13]);
            mCh14.setText(mCn[14]);
            mCh15.setText(mCn[15]);
            mCh16.setText(mCn[16]);

        }

    public void hideEditor(){
            ImageButton imgButton  = (ImageButton)findViewById(R.id.imageButton5);
            if(imgButton != null) imgButton.setVisibility(View.INVISIBLE);
            imgButton  = (ImageButton)findViewById(R.id.imageButton6);
            if(imgButton != null) imgButton.setVisibility(View.INVISIBLE);
            EditText editText  = (EditText)findViewById(R.id.editText2);
            if(editText != null) editText.setVisibility(View.INVISIBLE);
        }

    /**
     * Starts at slot 16, so the first nextSlot press wraps to slot 1.
     */
    public void showEditor(){
            ImageButton imgButton  = (ImageButton)findViewById(R.id.imageButton5);
            if(imgButton != null) imgButton.setVisibility(View.VISIBLE);
            imgButton  = (ImageButton)findViewById(R.id.imageButton6);
            if(imgButton != null) imgButton.setVisibility(View.VISIBLE);
            EditText editText  = (EditText)findViewById(R.id.editText2);
            if(editText != null) editText.setVisibility(View.VISIBLE);
            mUke = 16;
            if(editText != null) editText.setText(mCn[mUke]);
        }

    /**
     * Steps cyclically through the label slots 1..16, e.g. 15 → 16 → 1, and loads that slot's text
     * into the edit field, which imageButton5 later saves back to mCn[mUke].
     */
    private void nextSlot(){
            mUke++;
            if(mUke > 16) mUke = 1;
            EditText editText  = (EditText)findViewById(R.id.editText2);
            String   buff = mCn[mUke];
            if(editText != null) editText.setText(buff);
        }

    private void clearArchive(){
           // Blanks log slots 20..44 and resets the stored state to all zeros. mLastInputs is kept, so
           // inputs already '1' are not logged again.
           for(int znach = 0; znach < 25; znach++) mCn[znach + 20] = "";
           mCn[0] = "*0000000000000000";
           WraFile();
           mDi2.setText(mLast);
        }

    /**
     * Shows the index field preset to 1 and lists slots 1..24 as 'n) body sender'; Norm reads the
     * index back when the list is closed.
     */
    public void Obekt(){
            mEt.setVisibility(View.VISIBLE);
            mPd = "1";
            mEt.setText(mPd);
            String res = "";
            for(int n = 1; n<25; n++){
                if(mNomer[n] != null) res +=  n + ") " +mTxt[n] +
                        "  " + mPers[n]+"\r\n";
                else res += " \r\n";
            }
            mDi2.setText(res);
            mBlok = true;
        }

    /**
     * Lists the 25 log slots 20..44, newest first, in the order insertNew leaves them.
     */
    public void ShowA(){
              String res = "";
              for(int n = 0; n<25; n++){
                    res += mCn[n + 20] +"\r\n";
                }
            mDi2.setText(res);
            mBlok = true;
        }

    /**
     * Only the first char of the field counts: '7' gives 7, '12' gives 1, and a letter or '0'
     * gives 1. An empty field is first filled with '1' so charAt(0) cannot fail. A result above
     * mCor falls back to 1, e.g. '5' with three stored messages gives 1.
     */
    public void Norm(){
            String buff01 = mEt.getText().toString();
            if (buff01.length() == 0) mEt.setText("1");
            char charData = mEt.getText().charAt(0);
            mUko = 1;
            if (charData == '1') {
                mUko = 1;
            }
            if (charData == '2') {
                mUko = 2;
            }
            if (charData == '3') {
                mUko = 3;
            }
            if (charData == '4') {
                mUko = 4;
            }
            if (charData == '5') {
                mUko = 5;
            }
            if (charData == '6') {
                mUko = 6;
            }
            if (charData == '7') {
                mUko = 7;
            }
            if (charData == '8') {
                mUko = 8;
            }
            if (charData == '9') {
                mUko = 9;
            }
            if (mUko > mCor) mUko = 1;
        }

     /**
      * Uses SimpleDateFormat's default pattern for the default locale, the same format GetBody
      * uses for message dates, so log stamps from both sources look alike.
      */
     public static String GetDate() {
              Calendar cal = Calendar.getInstance();
              SimpleDateFormat sdf = new SimpleDateFormat();
              return sdf.format(cal.getTime());
        }

    /**
     * One click handler for the image buttons, chosen by view id; each toggle flag flips and then
     * picks the matching show or hide branch.
     */
    public void Klava (View view){
         switch (view.getId()){
                case R.id.imageButton: {
                    mShe = !mShe;
                    if (mShe) {
                        showEditor();
                    } else {
                        hideEditor();
                    }

                    mDi2.setText(mLast);
                    break;
                }
                case R.id.imageButton6: {
                    nextSlot();
                    break;
                }
                case R.id.imageButton4: {
                    mAr = !mAr;
                    if (mAr) {
                        ShowA();
                    } else {
                        mDi2.setText(mLast);
                    }

                        break;
                    }
                case R.id.imageButton5: {
                        EditText editText = (EditText)findViewById(R.id.editText2);
                        if(editText != null) mPd = editText.getText().toString();
                        // Saves the edited text into the slot shown by showEditor/nextSlot, then
                        // relabels the checkboxes and rewrites the file.
                        mCn[mUke] = mPd;
                        labelInputs();
                        WraFile();
                        Toast.makeText(Ma21d.this, "ФАЙЛ ЗАПИСАН",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                case R.id.imageButton3: {
                    mOb = !mOb;
                    if (mOb) {
                        Obekt();
                    } else {
                            // When the list is closed, Norm applies the typed index, ShowVd shows
                            // that message at once if any exist, and mOld keeps the next tick from
                            // rescanning.
                            mDi2.setText(mLast);
                            Norm();
                            mEt.setVisibility(View.INVISIBLE);
                            if (mHasEntries) {
                                ShowVd();
                            }
                            mOld = true;
                    }
                    mBlok = true;
                    break;
                }
                case R.id.imageButton2: {
                    // Exit dialog: the positive button cancels the timer and finishes, the
                    // negative one only dismisses, and the neutral one clears the log through
                    // clearArchive.
                    pd = new ProgressDialog(Ma21d.this);
                    pd.setTitle(mTitl);
                    pd.setMessage("ЗАКОНЧИТЬ РАБОТУ ?");
                    pd.setButton(ProgressDialog.BUTTON_POSITIVE, "ДА",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                        tickTimer.cancel();
                                        finish();
                                }
                            });
                    pd.setButton(ProgressDialog.BUTTON_NEGATIVE, "HET",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                     pd.setButton(ProgressDialog.BUTTON_NEUTRAL, "СБРОС АРХИВА",
                         new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialogInterface, int i) {
                                 clearArchive();
                                 mBlok = true;
                         }
                     });
                  pd.show();
                  break;
           }
        }
       }

    /**
     * Shifts slots 20..44 up by one, working from the top down so each slot is copied before it is
     * overwritten. The old slot 44 lands in 45, beyond what WraFile saves, so the log keeps only
     * the newest 25 lines.
     */
    private void insertNew(String text){
          for(int i = 0; i < 25; i++) mCn[45 - i] = mCn[44 - i];
          mCn[20] = text;
        }

    /**
     * Applies message mUko only when it is exactly 17 chars; an 18-char message leaves mBsms set,
     * so every tick calls ShowVd again. Chars 1..4 drive checkboxes 1..4. A change is detected
     * only on inputs 1..4, compared against the stored state in mCn[0], or against all zeros when
     * that slot is not 17 chars long.
     */
    public void ShowVd(){
            boolean changed = false;
            if(mUko < 1 | mUko > mCor) mUko = 1;
            if(mTxt[mUko].length() == 17){
               mBsms = false;
               mPd = mUko +") " +mTxt[mUko] + " " + mPers[mUko];
               mDi1.setText(mPd);
               char chArray[] =  mTxt[mUko].toCharArray();
               mCh1.setChecked(chArray[1] == '1');
               mCh2.setChecked(chArray[2] == '1');
               mCh3.setChecked(chArray[3] == '1');
               mCh4.setChecked(chArray[4] == '1');
               mPd = "*0000000000000000";
               if(mCn[0].length() == 17) mStoredState = mCn[0].toCharArray();
               else mStoredState =  mPd.toCharArray();
               for(int n = 1; n<5; n++){
                   if(mStoredState[n] != chArray[n]) changed = true;
               }
               // Example: stored '*0000000000000000', message '*1010000000000000'. The loop runs
               // from 4 down to 1, so input 3 is logged and then input 1. Slot 20 then holds
               // 'date_label1' above 'date_label3', and tempSlot ends as the lowest input that
               // rose, label1, which becomes mLast.
               if(changed){
                  mCn[0] = mTxt[mUko];
                  String tempSlot = null;
                  mDay = mDatr[mUko];
                  // Uses the message's own date when GetBody stored one, and the current time
                  // otherwise.
                  if(mDay == null) mDay = GetDate();
                  for(int n = 4; n>0 ; n--){
                      if ((chArray[n] == '1') && (mLastInputs[n] != '1')){
                           tempSlot = mCn[n];
                           insertNew(mDay +"_" + mCn[n]);
                      }
                      mLastInputs[n] = chArray[n];
                      }
                          // The file is written and the user alerted only when some input newly
                          // rose; a change to '0' only updates mCn[0] in memory until a later
                          // write.
                          if(tempSlot != null){
                              mLast = mDay +"_" + tempSlot;
                              mDi2.setText(mLast);
                              WraFile();
                              Toast.makeText(Ma21d.this, "АРХИВ ЗАПИСАН ",
                                      Toast.LENGTH_SHORT).show();
                              Vibron();
                          }
                      }
                    }
                }

    /**
     * Vibrates for 1600 ms and needs the VIBRATE permission.
     */
    public void Vibron(){
             Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
             vibrator.vibrate(1600);
        }

    /**
     * Walks every row of the SMS inbox content provider, which needs READ_SMS. It keeps messages
     * that are 17 or 18 chars long, start with '*' or '.', and have only '0' or '1' in chars
     * 1..16; char 17 of an 18-char message is not checked. Valid messages fill slots 1..21 in
     * cursor order, and each stored one sets mBsms, resets mUko to 1 and makes mCor the running
     * count.
     */
    public  void  GetBody(){
            String msNumber = "", smsBody = "";
            int smsCount = 0;
            // Cleared on each scan, so the first valid message of a scan counts as a new sender,
            // as long as its address has at least two chars.
            mLastSender = new char[mLastSender.length];
            Uri smsUri = Uri.parse("content://sms/inbox");
            Cursor csr = getContentResolver().query(smsUri, null,null,null,null);
            if(csr != null ){
                if(csr.moveToFirst()) {
                    do {
                    // Each pass of this loop reads the same current row. Only the first pass can
                    // store it, because later passes find mLastSender already equal to the sender.
                    for(int n=0; n<csr.getColumnCount(); n++){
                        smsBody = csr.getString(csr.getColumnIndexOrThrow("body"));
                        msNumber = csr.getString(csr.getColumnIndexOrThrow("address"));
                        long dateInMilis = csr.getLong(csr.getColumnIndex("date"));
                        SimpleDateFormat dateFormat = new SimpleDateFormat();
                        String predate = dateFormat.format( new Date(dateInMilis));
                        if((smsBody.length() == 17) | (smsBody.length() == 18)){
                            char chArray[] =  smsBody.toCharArray();
                            boolean valid = true;
                            for(int com = 1; com<17; com++){
                              if((chArray[com] < '0') | (chArray[com] > '1')) valid = false;
                            }
                            if((chArray[0] == '*') | (chArray[0] == '.') ){
                                       // smsCount < 21 caps the table at 21 messages; any later
                                       // valid messages in the cursor are ignored.
                                       if(smsCount < 21 && valid){
                                           boolean change = false;
                                           char chAr[] =  msNumber.toCharArray();
                                           // Compares the sender from its second char onward with
                                           // the previous valid message. A run of messages from
                                           // the same sender yields only its first one. mLastSender
                                           // is cleared at the start of each scan and grows to
                                           // fit a longer sender.
                                           if(mLastSender.length < chAr.length) mLastSender = Arrays.copyOf(mLastSender, chAr.length);
                                           for(int nt=1; nt<msNumber.length(); nt++){
                                               if(mLastSender[nt] != chAr[nt]) change = true;
                                               mLastSender[nt] = chAr[nt];
                                           }
                                           if(change){
                                                smsCount++;
                                                mNomer[smsCount] = msNumber;
                                                mTxt[smsCount] = smsBody;
                                                mDatr[smsCount] = predate;
                                                mBsms = true;
                                                mCor = smsCount;
                                                mUko = 1;
                                                mPers[smsCount] = msNumber;
                                                mHasEntries = true;
                                           }
                                       }
                                   }
                               }
                           }
                    }
                    while (csr.moveToNext());
                    }
                csr.close();
            }
        }
}

/*
 * Shows application logs in one text view and switches between them from the options menu. The
 * first action loads the crash log file at CrashHandler.ABSOLUTE_PATH, the second loads runtime
 * log text from G.GetLogcat, and the third clears the runtime log and deletes the crash file; each
 * action first empties the view. On creation a progress dialog is shown, and showLogcatText
 * dismisses it once the runtime log is loaded. Two private helpers write and delete per-day log
 * files named by date.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.custom.widget.BadgeActionProvider;
import com.valrevio.cloudpn.util.CrashHandler;
import com.valrevio.cloudpn.util.G;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogcatFragment extends Fragment implements BadgeActionProvider.OnClickListener {

    private static final String TAG = "LogcatFragment";
    private MainActivity mainActivity;
    private BadgeActionProvider mActionProvider;
    private TextView logcat_text;
    private View logcat_content;
    private SweetAlertDialog pDialog;

    private Observable<String> observable;
    private Observer<String> observer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_logcat, container, false);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

        mainActivity = (MainActivity) getActivity();
        logcat_text = view.findViewById(R.id.logcat_edit_text);
        logcat_content = view.findViewById(R.id.logcat_content);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The shared general_main menu is reused; its first three items are retitled and made
        // visible for the log actions.
        inflater.inflate(R.menu.general_main, menu);

        MenuItem action1 = menu.findItem(R.id.action_1);
        action1.setTitle(getString(R.string.text_logcat_accident));
        action1.setVisible(true);

        MenuItem action2 = menu.findItem(R.id.action_2);
        action2.setTitle(getString(R.string.text_logcat_general));
        action2.setVisible(true);

        MenuItem action3 = menu.findItem(R.id.action_3);
        action3.setTitle(getString(R.string.text_logcat_clear));
        action3.setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A fast repeat tap is dropped before the text is cleared, so the current log stays shown.
        if(G.isFastClick()) return false;

        logcat_text.setText("");
        switch (item.getItemId()) {
            case R.id.action_1:{//異常LOG

                try {

                    readLogcatFile();
                } catch (IOException e) {

                    logcat_text.setText(e.getMessage());
                }
                break;
            }
            case R.id.action_2:{//運行LOG

                showLogcatText();
                break;
            }
            case R.id.action_3:{//清除

                clearLogcatText();
                break;
            }
        }

        // Returning false lets normal menu processing continue after this handler.
        return false;
    }

    private void readLogcatFile() throws IOException{//读取日志文件路径信息

        StringBuilder sb=new StringBuilder();
        File file=new File(CrashHandler.ABSOLUTE_PATH);//需要读取的日志文件

        // A missing file raises the not-found message, which onOptionsItemSelected then shows in
        // place of the log.
        if(!file.exists()) throw new IOException(getString(R.string.msg_logcat_not_accident));

        Log.d(TAG, "readLogcatFile: LogFile Path:" + CrashHandler.ABSOLUTE_PATH);
        BufferedReader reader=null;
        try {
            reader=new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            int len = 0;
            // Reads one character at a time; a read error is printed and whatever was read before
            // it is still shown.
            while ((len = reader.read()) != -1) {
                sb.append((char) len);
            }

            System.out.println(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(reader!=null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        logcat_text.setText(sb.toString());
    }

    private void writeLogcatFile(Date date, String logs) {

        // Text ending in "of main" is not written.
        if(logs.endsWith("of main")) return;

        BufferedWriter bw = null;
        String logPath = String.format("/sdcard/Log/cloudpn/log-%s.txt", G.getTimeStr(date,"yyyyMMdd"));

        File file = new File(logPath);//这里读取日志文件的时间需要与创建日志的时间一致
        System.out.println("LogFile Path:" + logPath);
        try {
            // The first write of the day creates the file, and later writes append to it.
            if(!file.exists()){
                file.createNewFile();
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
            }else{
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,true), "utf-8"));
            }
            bw.write(logs);
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(bw != null){
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showLogcatText() {

        List<String> params = new ArrayList<>();
        params.add("logcat");
        params.add("-d");
        params.add("-v");
        params.add("time");
        params.add("-s");
        params.add("LaunchActivity,MainActivity");
        String logs = G.GetLogcat(mainActivity);

        // An empty result is replaced by a not-found message.
        if(logs.equals("")) logs = getString(R.string.msg_logcat_not_general);
        logcat_text.setText(logs);

        // Closes the progress dialog opened in onActivityCreated; when the menu calls this, no
        // dialog is showing and nothing happens.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
    }

    private void clearLogcatText() {

        List<String> params = new ArrayList<>();
        try {

            // Clears the runtime log, then the view, then the crash file; an exception in any step
            // skips the rest without a message.
            G.ClearLogcat(mainActivity);
            logcat_text.setText("");

            File file = new File(CrashHandler.ABSOLUTE_PATH);//需要读取的日志文件
            if(file.exists()) {

                file.delete();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Deletes the daily log file of the given day shifted by label days.
     * label: 0 = today, 1 = tomorrow, -1 = yesterday ...
     */
    private void deleteLogcatFile(Date day, int label){

        String createTimeOfLogFile = null;
        if(label != 0)
            createTimeOfLogFile = G.getTimeStr(G.getDateAfterDay(day,label),"yyyyMMdd");
        else
            createTimeOfLogFile = G.getTimeStr(day,"yyyyMMdd");

        // Uses the same name pattern as writeLogcatFile, so it removes the file written on the
        // chosen day.
        String logPath = String.format("/sdcard/Log/cloudpn/log-%s.txt",createTimeOfLogFile);

        File file = new File(logPath);
        if(file.exists()) file.delete();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // A dialog left from an earlier creation is closed before a new one is shown.
        if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText(R.string.text_processing);
        pDialog.setCancelable(false);
        pDialog.show();

        showLogcatText();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(int position) {

        // A badge click clears the logs in the same way as the third menu action.
        if(G.isFastClick()) return;
        clearLogcatText();
    }
}

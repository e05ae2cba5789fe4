/*
 * Sends prepared frames over TCP on a background thread. The progress bar is shown before the work
 * starts, and each SocketModel's frame is written as one line to port 8888 at its own address.
 * When the work finishes, the bar is hidden and any error text is shown as a toast. The context
 * must be an Activity, because both UI callbacks cast it to reach the window.
 */
package com.lanrazo.weightmanager.socket;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanrazo.weightmanager.app.utils.ViewUtils;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class SockedSend extends AsyncTask<SocketModel, Integer, String> {

    private final Context context;
    private final ProgressBar progressBar;

    public SockedSend(Context context, ProgressBar progressBar) {
        this.context =  context;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ViewUtils.showProgressBar(((Activity) context).getWindow(), progressBar);
    }

    @Override
    protected String doInBackground(SocketModel... params) {
        // This exact text marks success. onPostExecute compares against the same literal, so the
        // two must change together.
        String result = "Enviado Correctamente";
        // Each model has its own try, so a failure skips only that model. The result then holds
        // the last failure instead of the success text.
        for(int i=0; i<params.length; i++){
            try {
                // A new connection is opened and closed for each model, so three models make three
                // separate connections.
                Socket socket  = new Socket(params[i].getIp(), 8888);
                PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()), true);
                printWriter.println(params[i].getDataFrame());
                socket.close();
                publishProgress(i);
            } catch (Exception e) {
                e.printStackTrace();
                result = String.valueOf(e);
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        ViewUtils.hideProgressBar(((Activity) context).getWindow(), progressBar);
        Log.e("Respuesta: ", result);
        if (!result.equals("Enviado Correctamente"))
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Downloads server address lists from an S3 bucket into a local file and parses them, keeping all
 * download state in static fields. getIp and getIps each create the client lazily through
 * createConnection when isConnected is false. They reset the byte count, attach the shared
 * progress listener and fetch the object. They then wait briefly and read the file back. The
 * listener is the only code here that sets dlStatus, downloadingUpdate, totalTransfered and
 * progress, so these fields describe whichever request reported last. Callers poll them through
 * the static getters.
 */
package zalrino.cooking.oven;

import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;

import zalrino.cooking.oven.remote.RemoteConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class UpdateService {
    /**
     * Cleared by the listener on completion, failure or cancel, and never set to true in this
     * class.
     */
    private static boolean downloadingUpdate;
    /**
     * Fraction of expectedSize received so far, recomputed by the listener on each byte-count
     * event.
     */
    private static float progress;
    private static long expectedSize;
    private static boolean isNewUpdate;

    public static enum DownloadStatus{
        NoDownload,
        Incomplete,
        Finished,
        Failed,
    }
    /**
     * Running byte total for the current request, summed from progress events and reset by getIp,
     * getIps and resetDownloadStatus.
     */
    private static int totalTransfered=0;
    private static DownloadStatus dlStatus = DownloadStatus.NoDownload;
    /**
     * Stays null until createConnection runs, and isConnected only tests this reference.
     */
    private static AmazonS3Client conn=null;

    /**
     * One listener is shared by every request, so status and progress describe the most recent
     * download. Failed or cancelled events mark Failed and completed marks Finished. Every other
     * event adds its bytes: with expectedSize 2000, two events of 500 bytes give totalTransfered
     * 1000 and progress 0.5.
     */
    private static ProgressListener stdProgressListener = new ProgressListener() {
        // Called as the transfer progresses.
        @Override
        public void progressChanged(ProgressEvent event) {
            if(event.getEventCode() == ProgressEvent.FAILED_EVENT_CODE ||
                    event.getEventCode() == ProgressEvent.CANCELED_EVENT_CODE){
                dlStatus = DownloadStatus.Failed;
                downloadingUpdate =false;
            }
            else if(event.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE){
                dlStatus = DownloadStatus.Finished;
                downloadingUpdate =false;
            }
            else {
                totalTransfered =totalTransfered+(int) event.getBytesTransferred();
                progress = (float)totalTransfered / expectedSize;
            }
        }
    };

    /**
     * Builds the client from a basic key pair and replaces any earlier client. Callers in this
     * class ignore the returned value.
     */
    public static boolean createConnection() {
        String accessKey = "YOUR_ACCESS_KEY";
        String secretKey = "YOUR_SECRET_KEY";


        AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
        conn = new AmazonS3Client(credentials);
        // The endpoint can be overridden with the JVM system property s3.endpoint, and falls back
        // to s3.amazonaws.com.
        conn.setEndpoint(System.getProperty("s3.endpoint", "s3.amazonaws.com"));
        return false;
    }

    /**
     * Clears the byte count and returns the status to NoDownload whatever the current status is.
     */
    public static void resetDownloadStatus(){
        if(dlStatus==DownloadStatus.Incomplete){
        }
        totalTransfered=0;
        dlStatus = DownloadStatus.NoDownload;
    }
    public static DownloadStatus getDownloadStatus(){
        return dlStatus;
    }
    /**
     * Returns the first line of the downloaded object, or null if the fetch throws or the file
     * cannot be read.
     */
    public static String getIp(){
        if(!UpdateService.isConnected())
            UpdateService.createConnection();
        totalTransfered=0;
        String ipAddress=null;

        GetObjectRequest getRequest = new GetObjectRequest("dacorapk", "serverip.txt");
        getRequest.setProgressListener(stdProgressListener);
        // The same local path is used by getIps, so each call overwrites the file the other wrote.
        String fileName = "data/data/zalrino.cooking.oven.remote/ip.txt";
        try{
            // Passing a File makes the client write the object's contents to that path.
            conn.getObject(getRequest, new File(fileName));
        }
        catch(Exception e){
            return null;
        }
        // Blocks for at most two one-second sleeps, and only while the status is Incomplete.
        UpdateService.waitForDownload(2000);
        if (getDownloadStatus()==DownloadStatus.Failed)
            isNewUpdate = false;

        File ipFile = new File(fileName);
        try {
            BufferedReader br = new BufferedReader(new FileReader(ipFile));
            // Only the first line is used, and readLine gives null for an empty file.
            ipAddress = br.readLine();
            br.close();
        }
        catch (IOException e) {
            ipAddress=null;
            e.printStackTrace();
        }

        return ipAddress;
    }

    public static ArrayList<RemoteConnection.ServerInfo> getIps(){
        ArrayList<RemoteConnection.ServerInfo> ipAddress=new ArrayList<RemoteConnection.ServerInfo>();
        totalTransfered=0;
        if(!UpdateService.isConnected())
            UpdateService.createConnection();
        String fileName = "data/data/zalrino.cooking.oven.remote/ip.txt";
        try{
            GetObjectRequest getRequest = new GetObjectRequest("dacorapk", "serverip-multi.txt");
            getRequest.setProgressListener(stdProgressListener);
            conn.getObject(getRequest, new File(fileName));
        }
        catch(Exception e){
            return null;
        }
        UpdateService.waitForDownload(2000);
        if (getDownloadStatus()==DownloadStatus.Failed)
            isNewUpdate = false;

        File ipFile = new File(fileName);
        try {
            BufferedReader br = new BufferedReader(new FileReader(ipFile));
            String line =null;
            while( (line= br.readLine())!=null) {
                Log.d("Update Service", "Ip address: "+line);
                try {
                    // A line without a colon or with a non-numeric port throws and is skipped by
                    // the empty catch. Text after a second colon is ignored, so a:1:2 gives port
                    // 1.
                    String [] addr = line.split(":");
                    ipAddress.add(new RemoteConnection.ServerInfo(addr[0], Integer.parseInt(addr[1])));
                }
                catch(Exception e){

                }
            }
            br.close();
        }
        catch (IOException e) {
            ipAddress=null;
            e.printStackTrace();
        }

        return ipAddress;
    }



    /**
     * Polls once per second while the status is Incomplete. tillTimeout is reduced only after a
     * full sleep, so an interrupted sleep does not use up the timeout.
     */
    private static void waitForDownload(int timeout){
        int tillTimeout = timeout;
        while(dlStatus==DownloadStatus.Incomplete && tillTimeout>0){
            try {
                Thread.sleep(1000);
                tillTimeout-=1000;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    public static boolean isConnected(){
        return conn!=null;
    }
    public static void stop(){
    }

    public static long getSize(){
        return expectedSize;
    }

    public static boolean isDownloadingUpdate() {
        return downloadingUpdate;
    }

    public static float getProgress() {
        return progress;
    }
}

/*
 * Simulates two ovens and two timers for demo mode. startLoop puts two repeating tasks on one
 * java.util.Timer thread. Every 100 ms the first task advances all four models by 100 ms. Every
 * 500 ms the second task snapshots them into a RemotePacket and passes it to the owner's remote
 * through updateState. Both tasks check MainActivity.isDemoMode on each run, so they stay
 * scheduled but idle outside demo mode. The getters hand out the same model objects that the timer
 * thread mutates.
 */
package zalrino.cooking.oven.demo;

import zalrino.cooking.oven.ActiveTimers;
import zalrino.cooking.oven.OvenInfo;
import zalrino.cooking.oven.RemotePacket;
import zalrino.cooking.oven.remote.MainActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DemoState {
    private OvenModel upperOvenModel;
    private OvenModel lowerOvenModel;
    private TimerModel timerModelOne = new TimerModel(1);
    private TimerModel timerModelTwo = new TimerModel(2);
    MainActivity owner;
    List <Long> lastFiveCommHash;
    private Timer clock;
    private boolean started=false;

    public DemoState(MainActivity main) {
        upperOvenModel = new OvenModel(1);
        lowerOvenModel = new OvenModel(2);
        owner = main;
    }

    public void startLoop(){
        // The started flag makes repeated calls no-ops until stopLoop clears it.
        if(started)
            return;
        started=true;
        clock=new Timer();
        TimerTask updateTask = new TimerTask() {
            @Override
            public void run() {
                if(MainActivity.isDemoMode())
                    update(100);
            }
        };
        // The 100 ms period matches the update(100) step, so simulated time follows wall time. A
        // single Timer runs its tasks one at a time, so updates and packet builds never overlap.
        clock.schedule(updateTask,0,100);

        TimerTask packetTask = new TimerTask() {
            @Override
            public void run() {
                if(MainActivity.isDemoMode())
                    owner.getRemote().updateState(getPacket());
            }
        };
        clock.schedule(packetTask,0,500);
    }

    void update(float deltaTime) {
        upperOvenModel.update(deltaTime);
        lowerOvenModel.update(deltaTime);
        timerModelOne.update(deltaTime);
        timerModelTwo.update(deltaTime);
    }

    /**
     * Each packet is built from fresh OvenInfo and ActiveTimers snapshots, with the device MAC
     * passed in two argument positions. The packet is marked remote-enabled before it is returned.
     */
    RemotePacket getPacket() {
        OvenInfo upper = upperOvenModel.getOvenInfo();
        OvenInfo lower = lowerOvenModel.getOvenInfo();
        ActiveTimers timers = getTimers();
        String mac = MainActivity.getMac();
        boolean isSingle=false;
        boolean isRange=false;
        RemotePacket demoPack = new RemotePacket(upper,lower,timers,isSingle,isRange,mac,"Demo",null,mac,lastFiveCommHash);
        demoPack.setRemoteEnabled();
        return demoPack;
    }

    private ActiveTimers getTimers() {
        ActiveTimers timers = new ActiveTimers();
        timerModelOne.fillTimer(timers, 1);
        timerModelTwo.fillTimer(timers, 2);
        return timers;
    }

    public TimerModel getTimerModelOne() {
        return timerModelOne;
    }

    public TimerModel getTimerModelTwo() {
        return timerModelTwo;
    }

    /**
     * Any value other than 1 selects the lower oven.
     */
    public OvenModel getOven(int ovenType) {
        if(ovenType==1)
            return upperOvenModel;
        else
            return lowerOvenModel;
    }

    public void stopLoop() {
        // A cancelled Timer cannot be scheduled again, so startLoop makes a fresh one.
        if(clock!=null)
            clock.cancel();
        // Clearing the flag lets a later startLoop build a new Timer.
        started=false;
    }
}

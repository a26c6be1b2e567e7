package com.welrador.zinny.example;

import android.app.Activity;
import android.os.Bundle;

import com.cydanex.unitynotification.TsUnityNotification;
import com.unity3d.player.UnityPlayer;
import com.welrador.zinny.NZApplication;
import com.welrador.zinny.NZAuth;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.standin.PlatformServer;

/**
 * Does the game engine's part: its player activity starts the SDK, logs in with Kakao, calls one
 * broker route and schedules a local notification, printing each answer. The engine calls the SDK
 * from its own thread, since the SDK's calls block while the UI thread shows its screens.
 */
public class ExampleActivity extends Activity {
    private static final String TAG = "ExampleActivity";

    private Thread engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;

        engine = new Thread(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, "engine");
        engine.start();
    }

    public boolean isDone() {
        return engine != null && !engine.isAlive();
    }

    private void play() {
        try {
            PlatformServer.start(this);

            System.out.println("start: " + NZApplication.start(this));

            System.out.println("login: " + NZAuth.login(this, "kakao2"));
            System.out.println("player id: " + CoreManager.getInstance().getPlayerId());

            System.out.println("requestMe: " + InterfaceBrokerHandler.request(
                    "{\"uri\": \"Zinny://TeltaRixAPI.requestMe\", \"parameters\": {}}"));

            TsUnityNotification.SetNotification(0, 1, 60000, "Zinny", "Your energy is full.", "Energy full");
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            System.out.println("example failed: " + e);
        }
    }
}

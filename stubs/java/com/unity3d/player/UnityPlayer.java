// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer, the host of the billing bridge:
// UnitySendMessage records each message (game object, method, text) in a list a test can read and
// prints it, as the engine would hand it to the named script.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[] {gameObject, method, message});
        }
        System.out.println("unity: " + gameObject + "." + method + "(" + message + ")");
    }

    // Each entry is {gameObject, method, message}, oldest first.
    public static List<String[]> getMessages() {
        synchronized (messages) {
            return new ArrayList<String[]>(messages);
        }
    }

    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }
}

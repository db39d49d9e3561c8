// Stand-in for Flutter's BinaryMessenger (host program): keeps handlers by channel name so the host's side
// (the start example, tests) can call a method or listen to a stream. No codec: values pass as they are.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

    /** The channels with a handler, method channels first. */
    public java.util.List<String> channels() {
        java.util.List<String> names = new java.util.ArrayList<>(new java.util.TreeSet<>(methodHandlers.keySet()));
        names.addAll(new java.util.TreeSet<>(streamHandlers.keySet()));
        return names;
    }

    /** The Dart side calling a method: throws when no handler is registered for the channel. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            throw new IllegalArgumentException("No method handler on channel " + channel);
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    /** The Dart side subscribing to an event stream. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalArgumentException("No stream handler on channel " + channel);
        }
        handler.onListen(arguments, sink);
    }

    /** The Dart side cancelling its subscription. */
    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }
}

package bridge;

import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.mockito.MockedStatic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for React Native's native half, which can't run off a device: Arguments.createMap()
 * gives a JavaOnlyMap, each event sent to JS lands in events, and each promise's outcome in results.
 * Use it on Robolectric's main looper thread and close it at the end.
 */
public class JsBridge implements AutoCloseable {
    /**
     * For view events, name is the event name. The view id is not kept.
     */
    public record Event(String name, ReadableMap data) {}

    public final List<Event> events = new ArrayList<>();
    public final List<String> results = new ArrayList<>();
    public final ReactApplicationContext context;
    /**
     * CALLS_REAL_METHODS keeps Arguments' other static methods real, and only createMap is
     * replaced. A static mock stays active on this thread until closed.
     */
    private final MockedStatic<Arguments> arguments = mockStatic(Arguments.class, CALLS_REAL_METHODS);

    public JsBridge(Context application) {
        arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
        context = new ReactApplicationContext(application);
        // Deep stubs make the instance's other calls return mocks rather than null.
        CatalystInstance instance = mock(CatalystInstance.class, RETURNS_DEEP_STUBS);
        RCTDeviceEventEmitter deviceEvents = (name, data) -> events.add(new Event(name, (ReadableMap) data));
        doReturn(deviceEvents).when(instance).getJSModule(RCTDeviceEventEmitter.class);
        RCTEventEmitter viewEvents = mock(RCTEventEmitter.class);
        doAnswer(invocation -> events.add(new Event(invocation.getArgument(1), invocation.getArgument(2))))
                .when(viewEvents).receiveEvent(anyInt(), anyString(), any());
        doReturn(viewEvents).when(instance).getJSModule(RCTEventEmitter.class);
        // Without an instance, the context's getJSModule has no modules to hand out.
        context.initializeWithInstance(instance);
    }

    /** A promise as JS holds it; how it settles is added to results, e.g. "show: resolve [true]". */
    public Promise promise(String name) {
        // Every Promise method is recorded, including the reject overloads, and each returns null.
        return mock(Promise.class, invocation -> {
            results.add(name + ": " + invocation.getMethod().getName() + " " + Arrays.toString(invocation.getArguments()));
            return null;
        });
    }

    @Override
    public void close() {
        arguments.close();
    }
}

package com.welletec.android.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The engine's part in the audio tests: it makes the audio objects from the classes FatApp hands
 * it and calls their members whatever their access, as native code does.
 */
public class EngineCalls {
    public static Object make(Object cls, Object... args) throws Exception {
        for (Constructor<?> k : ((Class<?>) cls).getDeclaredConstructors()) {
            if (k.getParameterCount() == args.length) return open(k).newInstance(args);
        }
        throw new NoSuchMethodException(cls + " with " + args.length + " arguments");
    }

    /** Calls a method on an object, or a static one on a class. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        boolean isStatic = target instanceof Class;
        for (Method m : (isStatic ? (Class<?>) target : target.getClass()).getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) return open(m).invoke(isStatic ? null : target, args);
        }
        throw new NoSuchMethodException(name);
    }

    /** Reads a field of an object, declared in its class or a superclass. */
    public static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                return open(c.getDeclaredField(name)).get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static <T extends AccessibleObject> T open(T member) {
        member.setAccessible(true);
        return member;
    }

    /** FatApp.requestAudioFocus, as the engine calls it, and the main thread's turn that follows. */
    public static void requestAudioFocus(boolean requested) throws Exception {
        call(FatApp.class, "requestAudioFocus", requested);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run on in frames of 10 ms, after each of which the render thread runs its queue. */
    public static void frames(long millis) {
        for (long done = 0; done < millis; done += 10) {
            AppLauncher.advance(Duration.ofMillis(Math.min(10, millis - done)));
            FatApp.FlushRenderThreadQueue();
        }
    }

    /**
     * Lets the clock run on, then gives the audio task thread, which polls every 20 ms of real
     * time, a few turns to see it, and runs what it posted.
     */
    public static void elapse(long millis) throws InterruptedException {
        AppLauncher.advance(Duration.ofMillis(millis));
        Thread.sleep(100);
        idle();
    }
}

package com.welletec.android.library;

import android.os.Handler;
import android.os.Looper;

import com.welletec.fatapptrunk.Lifecycle;

import java.util.ArrayList;

/**
 * Owns one game thread with its own looper and steps it through three run-levels, one level per
 * change, by running caller-supplied runnables on that thread.
 */
public class FatAppGameThread
{
    /**
     * The levels are ordered and compared numerically, so changes go up or down one step at a
     * time.
     */
    public static final int RunLevel_Uninitialised = -1;
    public static final int RunLevel_Initialised = 0;
    public static final int RunLevel_Ready = 1;

    private static Thread gThread;

    private static Handler gHandler;

    // -----------------------------------------------------------------------------------
    // Run levels
    // -----------------------------------------------------------------------------------

    private static boolean gJoined;

    // current game-thread run-level
    static int gCurrentRunLevel = FatAppGameThread.RunLevel_Uninitialised;

    // the run-level the game-thread is moving towards
    static int gNextRunLevel = FatAppGameThread.RunLevel_Uninitialised;

    // this is written to from main thread, and read+iterated from game-thread
    static int gRequestedRunLevel = FatAppGameThread.RunLevel_Uninitialised;

    private static final Object gMonitor;

    /**
     * Set when an update has been posted to the game thread but has not yet read
     * gRequestedRunLevel; it folds bursts of requests into one post.
     */
    private static boolean gRunLevelChangeQueued;

    /**
     * Runs once on the game thread when leaving Uninitialised, then is cleared.
     */
    private static Runnable gOneTimeInitRunnable;

    /**
     * Only touched on the game thread, and set to null once initialisation is done.
     */
    private static ArrayList<Runnable> gOneTimeInitCallbacks;

    /**
     * Runs on each Initialised to Ready step; gReadyToInitialisedRunnable runs on each step back.
     */
    private static Runnable gInitialisedToReadyRunnable;
    private static ArrayList<Runnable> gReadinessCallbacks;

    private static Runnable gReadyToInitialisedRunnable;

    // gMonitor guards the run-levels and is used to wait for the game thread
    // to create its handler
    static
    {
        gMonitor = new Object();

        gOneTimeInitCallbacks = new ArrayList<>();
        gReadinessCallbacks    = new ArrayList<>();
    }

    /**
     * Runs on the game thread and moves gCurrentRunLevel exactly one step towards gNextRunLevel,
     * which updateRunLevel has just set.
     */
    private static void performRunLevelChange()
    {

        switch (gCurrentRunLevel)
        {
            case FatAppGameThread.RunLevel_Uninitialised:
            {
                // currently uninitialised, therefore this can be nothing other
                // than the one-time initialisation
                gOneTimeInitRunnable.run();
                gOneTimeInitRunnable = null;

                synchronized (gMonitor)
                {
                    gCurrentRunLevel = FatAppGameThread.RunLevel_Initialised;
                }

                // fire off runOnMainThreadWhenInitialised callbacks on
                // main-thread...
                for (Runnable runnable : gOneTimeInitCallbacks)
                {
                    Lifecycle.gHandler.post(runnable);
                }

                // runOnMainThreadWhenInitialised only adds to this list while still Uninitialised,
                // and both run on the game thread, so the null list is never reached.
                gOneTimeInitCallbacks = null;
                break;
            }
            case FatAppGameThread.RunLevel_Initialised:
            {
                gInitialisedToReadyRunnable.run();

                synchronized (gMonitor)
                {
                    gCurrentRunLevel = FatAppGameThread.RunLevel_Ready;
                }

                // post calls from runOnMainThreadWhenReady which check for a
                // persistent ready state before continuing
                for (Runnable runnable : gReadinessCallbacks)
                {
                    runOnMainThreadIfReadyStatePersists(runnable);
                }

                // Cleared, not nulled, because Ready can be reached again after falling back to
                // Initialised.
                gReadinessCallbacks.clear();
                break;
            }
            case FatAppGameThread.RunLevel_Ready:
            {
                gReadyToInitialisedRunnable.run();

                synchronized (gMonitor)
                {
                    gCurrentRunLevel = FatAppGameThread.RunLevel_Initialised;
                }

                break;
            }
            default:
            {
                throw new RuntimeException("gCurrentRunLevel invalid");
            }
        }

        // Each case moves one step, so gNextRunLevel must name the adjacent level just reached.
        if (gCurrentRunLevel != gNextRunLevel)
        {
            // the change did not reach the next run-level, so something is
            // amiss
            throw new RuntimeException("run-level request invalid");
        }
    }

    /**
     * Needs start() to have run first, as gHandler is null until then.
     */
    public static void requestRunLevel(int runLevel)
    {
        // this is called on the main thread and simply evaluates the next
        // run-level change (if any)

        boolean postRequest = false;

        synchronized (gMonitor)
        {
            if (gRequestedRunLevel != runLevel)
            {
                gRequestedRunLevel = runLevel;
                // Post only if no update is pending; a pending update reads the newest
                // gRequestedRunLevel anyway.
                postRequest = !gRunLevelChangeQueued;
                gRunLevelChangeQueued = true;
            }
        }

        if (postRequest)
        {
            // run on game-thread if there is an actual change requested and
            // none is queued yet
            gHandler.post(() ->
            {
                updateRunLevel();
            });
        }
    }

    /**
     * Going from Uninitialised to Ready takes three passes: step to Initialised, step to Ready,
     * then find no change and stop. A request for Uninitialised while Ready only drops to
     * Initialised; nothing ever returns to Uninitialised.
     */
    private static void updateRunLevel()
    {
        // this is called on the game-thread and steps through run-levels
        // until the requested one is reached

        do
        {
            final int currentRunLevel;

            synchronized (gMonitor)
            {
                // cache the current run-level
                currentRunLevel = gCurrentRunLevel;

                // --------------------------------------------------------------
                // figure out what (if any) queued request should be fulfilled
                switch (currentRunLevel)
                {
                    case FatAppGameThread.RunLevel_Uninitialised:
                    {
                        if (gRequestedRunLevel > currentRunLevel)
                        {
                            // this implies requested-run level should be possibly
                            // 'initialised'
                            gNextRunLevel = FatAppGameThread.RunLevel_Initialised;
                        }

                        break;
                    }
                    case FatAppGameThread.RunLevel_Initialised:
                    {
                        if (gRequestedRunLevel > currentRunLevel)
                        {
                            // on top of initialised run-level is ready
                            gNextRunLevel = FatAppGameThread.RunLevel_Ready;
                        }

                        break;
                    }
                    case FatAppGameThread.RunLevel_Ready:
                    {
                        // Only Ready ever steps down.
                        if (gRequestedRunLevel < currentRunLevel)
                        {
                            // revert to initialised
                            gNextRunLevel = FatAppGameThread.RunLevel_Initialised;
                        }

                        break;
                    }
                }

                // no state change is queued now; a later requestRunLevel will
                // post a new one
                gRunLevelChangeQueued = false;
            }

            // is there any pending run-level change?
            if (currentRunLevel == gNextRunLevel)
            {
                // perfectly normal
                break;
            }

            // Runs outside gMonitor so the caller's runnables can block without holding up
            // requestRunLevel on the main thread.
            performRunLevelChange();
        } while (true);
    }

    /**
     * The state is checked when the post runs on the main thread, not when it is queued, so a
     * callback is dropped if Ready was left or a move away was requested in between.
     */
    public static void runOnMainThreadIfReadyStatePersists(Runnable runnable)
    {
        Lifecycle.gHandler.post(() ->
        {
            boolean readyStatePersists = false;

            synchronized(gMonitor)
            {
                if (
                        gCurrentRunLevel == FatAppGameThread.RunLevel_Ready &&
                                gNextRunLevel == FatAppGameThread.RunLevel_Ready &&
                                gRequestedRunLevel == FatAppGameThread.RunLevel_Ready
                )
                {
                    // the run-level, the next run-level and the requested run-level
                    // must all be ready
                    readyStatePersists = true;
                }
            }

            if (readyStatePersists)
            {
                // only run while the ready state persists
                runnable.run();
            }
        });
    }

    /**
     * Mirror of runOnMainThreadIfReadyStatePersists: runs only if, at run time, the three levels
     * are not all Ready.
     */
    public static void runOnMainThreadUnlessReadyStatePersists(Runnable runnable)
    {
        Lifecycle.gHandler.post(() ->
        {
            boolean readyStatePersists = false;

            synchronized(gMonitor)
            {
                if (
                        gCurrentRunLevel == FatAppGameThread.RunLevel_Ready &&
                                gNextRunLevel == FatAppGameThread.RunLevel_Ready &&
                                gRequestedRunLevel == FatAppGameThread.RunLevel_Ready
                )
                {
                    // the run-level, the next run-level and the requested run-level
                    // must all be ready
                    readyStatePersists = true;
                }
            }

            if (!readyStatePersists)
            {
                // only run when the ready state does not persist
                runnable.run();
            }
        });
    }

    /**
     * The check runs on the game thread, in order with the run-level changes, so a callback can
     * neither miss the list being flushed nor run before init.
     */
    public static void runOnMainThreadWhenInitialised(Runnable runnable)
    {
        Runnable r = () ->
        {
            if (gCurrentRunLevel > FatAppGameThread.RunLevel_Uninitialised)
            {
                Lifecycle.gHandler.post(runnable);
            }
            else
            {
                gOneTimeInitCallbacks.add(runnable);
            }
        };

        gHandler.post(r);
    }

    /**
     * If already Ready the callback is posted directly, without the persistence check used for
     * queued ones.
     */
    public static void runOnMainThreadWhenReady(Runnable runnable)
    {
        Runnable r = () ->
        {
            if (gCurrentRunLevel > FatAppGameThread.RunLevel_Initialised)
            {
                Lifecycle.gHandler.post(runnable);
            }
            else
            {
                gReadinessCallbacks.add(runnable);
            }
        };

        gHandler.post(r);
    }

    /**
     * Only the first call has any effect; it returns only once the game thread's handler exists.
     */
    public static void start(Runnable init, Runnable onInitialised, Runnable onStopped)
    {
        if (gThread == null)
        {
            // release a thread, which will call entry provided by the user
            // ('init' is called)
            gInitialisedToReadyRunnable = onInitialised;
            gReadyToInitialisedRunnable = onStopped;

            gThread = new Thread(() ->
            {
                startRoutine(init);
            });
            gThread.start();

            // wait until the game thread has created its handler
            synchronized (gMonitor)
            {
                // A loop rather than a single wait, to survive spurious wakeups; an interrupt is
                // logged and the wait retried.
                while (gHandler == null)
                {
                    try
                    {
                        gMonitor.wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * gOneTimeInitRunnable is set before gHandler exists, so no posted run-level change can see it
     * unset.
     */
    private static void startRoutine(Runnable initRunnable)
    {
        // called on the actual new game-thread
        gOneTimeInitRunnable = initRunnable;

        // prepare the looper for this thread
        Looper.prepare();

        // this releases the waiting start() call once gHandler is valid and
        // awaiting input
        synchronized (gMonitor)
        {
            // The no-argument Handler binds to this thread's looper, which is why Looper.prepare()
            // must come first.
            gHandler = new Handler();

            // signal controlling thread so that this can resume execution
            gMonitor.notifyAll();
        }

        // runs until stop() quits the looper
        Looper.loop();
    }

    /**
     * Blocks the caller until the game thread ends. gThread is left set, so a later start() does
     * nothing.
     */
    public static void stop()
    {


        gHandler.post(() ->
        {
            // quitSafely lets messages already due run before the loop exits.
            Looper.myLooper().quitSafely();
        });

        // Keeps joining until it succeeds, even when interrupted.
        while (!gJoined)
        {
            try
            {
                gThread.join();
                gJoined = true;
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}

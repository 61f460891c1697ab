/*
 * Checks three lifecycle helpers with a recording Actor: LifecycleBuffer passes resume and pause
 * on only while its precondition holds, LifecycleMultiActor brings an actor added late up to date,
 * and back presses go through the actors in the order they were added until one consumes them.
 */
package com.welletec.fatapptrunk.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LifecycleBufferTest {
    /** Records the callbacks it gets; shared with the app-level lifecycle tests. */
    public static class Actor extends DefaultLifecycleActor {
        public final List<String> calls = new ArrayList<>();
        /**
         * What onBackPressed returns; it is false by default, so the actor lets a back press pass
         * on.
         */
        public boolean consumesBack;

        @Override public void onCreate(Bundle savedInstanceState) { calls.add("create"); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onResume() { calls.add("resume"); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public boolean onBackPressed() { calls.add("back"); return consumesBack; }
    }

    @Test
    public void resumeReachesTheActorOnlyWhileThePreconditionHolds() {
        Actor actor = new Actor();
        LifecycleBuffer buffer = new LifecycleBuffer(actor);
        buffer.onResume();
        buffer.onPause();
        // The precondition was never met, so the actor should record nothing.
        assertEquals(List.of(), actor.calls);

        buffer.onResume();
        buffer.preconditionMet();
        buffer.preconditionBroken();
        buffer.onPause();
        // Only one resume and one pause are expected, so the first pair, given before the
        // precondition, must not be replayed.
        assertEquals(List.of("resume", "pause"), actor.calls);
        assertFalse(buffer.m_bPreconditionMet);
    }

    @Test
    public void anActorAddedLaterIsBroughtUpToWhereTheCallbacksHaveGone() {
        LifecycleMultiActor multi = new LifecycleMultiActor();
        multi.onCreate(null);
        multi.onStart();
        multi.onResume();
        Actor resumed = new Actor();
        // This actor is added while resumed, so create, start and resume should be replayed to it
        // before it gets pause and stop.
        multi.addActor(resumed);
        multi.onPause();
        multi.onStop();
        Actor created = new Actor();
        // This actor is added after stop, so it should get create but not start.
        multi.addActor(created);
        multi.onDestroy();
        Actor destroyed = new Actor();
        multi.addActor(destroyed);

        assertEquals(List.of("create", "start", "resume", "pause", "stop"), resumed.calls);
        assertEquals(List.of("create"), created.calls);
        assertEquals(List.of(), destroyed.calls);
    }

    @Test
    public void theFirstActorThatConsumesBackEndsThePass() {
        LifecycleMultiActor multi = new LifecycleMultiActor();
        Actor first = new Actor(), second = new Actor(), third = new Actor();
        multi.addActor(first);
        multi.addActor(second);
        multi.addActor(third);
        // No actor consumes the press, so the pass goes through all three and gives false.
        assertFalse(multi.onBackPressed());

        second.consumesBack = true;
        assertTrue(multi.onBackPressed());
        // first saw both passes and third saw only the first, so the second pass stopped at
        // second.
        assertEquals(List.of("back", "back"), first.calls);
        assertEquals(List.of("back"), third.calls);
    }
}

/*
 * Coroutine body that recycles the ProcessedBitmap held in a shared Ref. HomeFragment launches it
 * on the default dispatcher. create makes a fresh copy bound to the same Ref and scope, invoke
 * runs that copy at once, and invokeSuspend does the work without ever suspending.
 */
package com.dravetec.png;

import app.image.ProcessedBitmap;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.dravetec.png.HomeFragment$onViewCreated$1$1", f = "HomeFragment.kt", l = {}, m = "invokeSuspend")
public final class HomeRecycleCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    // The scope passed to create, stored on the new instance.
    public CoroutineScope p$;
    public final Ref.ObjectRef bitmapRef;

    public HomeRecycleCoroutine(Ref.ObjectRef objectRef, Continuation continuation) {
        // Arity 2 matches the scope and continuation parameters of Function2.
        super(2, continuation);
        this.bitmapRef = objectRef;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // Each launch gets its own instance, but they all share the one Ref, so they see the same
        // bitmap.
        HomeRecycleCoroutine homeRecycleCoroutine = new HomeRecycleCoroutine(this.bitmapRef, completion);
        homeRecycleCoroutine.p$ = (CoroutineScope) value;
        return (Continuation<Unit>) (Continuation) homeRecycleCoroutine;
    }

    @Override
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        HomeRecycleCoroutine homeRecycleCoroutine = (HomeRecycleCoroutine) (Object) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        // The body never suspends, so running it inline and returning Unit gives the same result
        // as resuming it.
        homeRecycleCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the coroutine was resumed with a failure, that failure is rethrown before any work
        // happens.
        ResultKt.throwOnFailure(result);
        try {
            ((ProcessedBitmap) this.bitmapRef.element).recycle();
        } catch (Exception e) {
            // Any exception from recycling, including a NullPointerException from an empty Ref, is
            // reported to Crashlytics instead of killing the coroutine.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return Unit.INSTANCE;
    }
}

package app.decoder;

import A1.k_2;

import D1.A_2;

import util.Util;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

/**
 * Pooled decode stage. Callers borrow one input buffer at a time and queue it, then pull decoded
 * output once the playback position reaches that buffer's time.
 */
public abstract class DecoderPipeline implements M0.e_2 {
    public final ArrayDeque freeInputBuffers;
    public final ArrayDeque freeOutputBuffers;
    public QueuedInputBuffer inputBuffer;
    public final PriorityQueue pendingBuffers;
    public long minTimeUs;
    public long nextSequence;
    public long positionUs;


    public DecoderPipeline() {
        freeInputBuffers = new ArrayDeque();
        // The pools are fixed at ten input and two output buffers and never grow, so e() and d()
        // return null while a pool is empty.
        for (int i4 = 0; i4 < 10; i4++) {
            freeInputBuffers.add(new QueuedInputBuffer(1));
        }
        freeOutputBuffers = new ArrayDeque();
        for (int i = 0; i < 2; i++) {
            M0.c_2 sink = new M0.c_2();
            sink.r = new A_2(4, this);
            freeOutputBuffers.add(sink);
        }
        pendingBuffers = new PriorityQueue();
        // This value means there is no minimum start time, and c() then queues every buffer.
        minTimeUs = -9223372036854775807L;
    }

    @Override // M0.e_2
    public final void a(long minimumStartTimeUs) {
        minTimeUs = minimumStartTimeUs;
    }

    @Override // M0.e_2
    public final void b(long positionUs) {
        this.positionUs = positionUs;
    }

    /**
     * Only the buffer last handed out by e() may be queued. Buffers timed before the minimum are
     * cleared and returned to the pool without decoding. Queued buffers get a rising sequence
     * number, which flush() restarts at zero.
     */
    @Override // M0.e_2
    public final void c(M0.i_2 buffer) {
        R.a_2.d(buffer == inputBuffer);
        QueuedInputBuffer decoderBuffer = (QueuedInputBuffer) buffer;
        long j = minTimeUs;
        if (j == -9223372036854775807L || decoderBuffer.q >= j) {
            long j2 = nextSequence;
            nextSequence = j2 + 1;
            decoderBuffer.u = j2;
            pendingBuffers.add(decoderBuffer);
        } else {
            decoderBuffer.e();
            freeInputBuffers.add(decoderBuffer);
        }
        inputBuffer = null;
    }

    @Override // M0.e_2
    public final Object e() {
        // At most one input buffer may be outstanding at a time.
        R.a_2.h(inputBuffer == null);
        ArrayDeque arrayDeque = freeInputBuffers;
        if (arrayDeque.isEmpty()) {
            return null;
        }
        QueuedInputBuffer removeFirst = (QueuedInputBuffer) arrayDeque.pollFirst();
        inputBuffer = removeFirst;
        return removeFirst;
    }

    /**
     * Every pending and outstanding input buffer goes back to the pool, so none is lost across a
     * flush.
     */
    @Override // M0.e_2
    public void flush() {
        ArrayDeque arrayDeque;
        nextSequence = 0L;
        positionUs = 0L;
        while (true) {
            PriorityQueue priorityQueue = pendingBuffers;
            boolean isEmpty = priorityQueue.isEmpty();
            arrayDeque = freeInputBuffers;
            if (isEmpty) {
                break;
            }
            U.f_2 decoderBuffer = (QueuedInputBuffer) priorityQueue.poll();
            int i = Util.SDK_INT;
            decoderBuffer.e();
            arrayDeque.add(decoderBuffer);
        }
        U.f_2 decoderBuffer2 = inputBuffer;
        if (decoderBuffer2 != null) {
            decoderBuffer2.e();
            arrayDeque.add(decoderBuffer2);
            inputBuffer = null;
        }
    }

    /**
     * Returns null unless an output buffer is free. Consumes queued buffers that are due at
     * positionUs: with positionUs 500, a buffer at 500 is taken and one at 501 waits.
     */
    @Override // M0.e_2
    public M0.c_2 d() {
        ArrayDeque arrayDeque = freeOutputBuffers;
        if (!arrayDeque.isEmpty()) {
            while (true) {
                PriorityQueue priorityQueue = pendingBuffers;
                if (!priorityQueue.isEmpty()) {
                    U.f_2 decoderBuffer = (QueuedInputBuffer) priorityQueue.peek();
                    int i = Util.SDK_INT;
                    if (true ^ (decoderBuffer.q > positionUs)) {
                        QueuedInputBuffer decoderBuffer2 = (QueuedInputBuffer) priorityQueue.poll();
                        // The end-of-stream flag is copied onto an output buffer without decoding.
                        boolean c = decoderBuffer2.c(4);
                        ArrayDeque arrayDeque2 = freeInputBuffers;
                        if (c) {
                            M0.c_2 endOfStreamOutput = (M0.c_2) arrayDeque.pollFirst();
                            endOfStreamOutput.a(4);
                            decoderBuffer2.e();
                            arrayDeque2.add(decoderBuffer2);
                            return endOfStreamOutput;
                        }
                        decode(decoderBuffer2);
                        if (hasNewOutput()) {
                            k_2 output = createOutput();
                            M0.c_2 removeFirst = (M0.c_2) arrayDeque.pollFirst();
                            long j = decoderBuffer2.q;
                            removeFirst.m = j;
                            removeFirst.o = output;
                            removeFirst.p = j;
                            decoderBuffer2.e();
                            arrayDeque2.add(decoderBuffer2);
                            return removeFirst;
                        }
                        // If decoding gave no new output, the input is recycled and the next due
                        // buffer is tried.
                        decoderBuffer2.e();
                        arrayDeque2.add(decoderBuffer2);
                    } else {
                        break;
                    }
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    @Override // M0.e_2
    public void release() {
    }

    public abstract k_2 createOutput();

    public abstract void decode(QueuedInputBuffer decoderBuffer);

    public abstract boolean hasNewOutput();
}

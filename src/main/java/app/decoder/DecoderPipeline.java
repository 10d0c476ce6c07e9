/*
 * Handles the buffers of a subtitle decoder and leaves the parsing to subclasses. Callers take an
 * input buffer from a fixed pool, fill it and queue it. Queued buffers wait in a priority queue
 * until the playback position reaches their time. dequeueOutputBuffer then decodes due buffers one
 * at a time and wraps any new subtitle in one of two output buffers. minTimeUs filters input when
 * it is queued, positionUs holds back output, and flush returns all input buffers to the pool.
 */
package app.decoder;

import java.util.ArrayDeque;
import java.util.PriorityQueue;
import androidx.media3.common.util.Assertions;
import androidx.media3.decoder.Buffer;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.SubtitleDecoder;
import androidx.media3.extractor.text.SubtitleInputBuffer;
import androidx.media3.extractor.text.SubtitleOutputBuffer;

public abstract class DecoderPipeline implements SubtitleDecoder {
    /**
     * Free input buffers. dequeueInputBuffer takes from the front, and each buffer that is
     * consumed, dropped or flushed is added back.
     */
    public final ArrayDeque freeInputBuffers;
    public final ArrayDeque freeOutputBuffers;
    /**
     * The single buffer handed out and not yet queued; while it is set, dequeueInputBuffer refuses
     * to hand out another.
     */
    public QueuedInputBuffer inputBuffer;
    /**
     * Queued buffers waiting for positionUs, kept in the buffers' natural ordering.
     */
    public final PriorityQueue pendingBuffers;
    public long minTimeUs;
    public long nextSequence;
    public long positionUs;


    public DecoderPipeline() {
        freeInputBuffers = new ArrayDeque();
        // The pools are fixed at ten input and two output buffers and never grow, so
        // dequeueInputBuffer() and dequeueOutputBuffer() return null while a pool is empty.
        for (int i = 0; i < 10; i++) {
            freeInputBuffers.add(new QueuedInputBuffer(1));
        }
        freeOutputBuffers = new ArrayDeque();
        for (int i = 0; i < 2; i++) {
            SubtitleOutputBuffer sink = new SubtitleOutputBuffer();
            sink.owner = new SubtitleOutputBuffer.Owner(4, this);
            freeOutputBuffers.add(sink);
        }
        pendingBuffers = new PriorityQueue();
        // This value means there is no minimum start time, and queueInputBuffer() then queues every
        // buffer.
        minTimeUs = -9223372036854775807L;
    }

    @Override
    public final void setOutputStartTimeUs(long minimumStartTimeUs) {
        minTimeUs = minimumStartTimeUs;
    }

    @Override
    public final void setPositionUs(long positionUs) {
        this.positionUs = positionUs;
    }

    /**
     * Only the buffer last handed out by dequeueInputBuffer() may be queued. Buffers timed before
     * the minimum are cleared and returned to the pool without decoding. Queued buffers get a rising
     * sequence number, which flush() restarts at zero.
     */
    @Override
    public final void queueInputBuffer(SubtitleInputBuffer buffer) {
        Assertions.checkArgument(buffer == inputBuffer);
        QueuedInputBuffer decoderBuffer = (QueuedInputBuffer) buffer;
        // Example: with minTimeUs at 2,000,000, a buffer at 1,500,000 goes straight back to the
        // pool, while one at 2,000,000 is queued.
        if (minTimeUs == -9223372036854775807L || decoderBuffer.timeUs >= minTimeUs) {
            decoderBuffer.sequence = nextSequence++;
            pendingBuffers.add(decoderBuffer);
        } else {
            decoderBuffer.clear();
            freeInputBuffers.add(decoderBuffer);
        }
        // Clearing the handed-out buffer lets the next dequeueInputBuffer succeed.
        inputBuffer = null;
    }

    @Override
    public final Object dequeueInputBuffer() {
        // Calling this twice without queueing in between fails the state check.
        Assertions.checkState(inputBuffer == null);
        if (freeInputBuffers.isEmpty()) {
            return null;
        }
        inputBuffer = (QueuedInputBuffer) freeInputBuffers.pollFirst();
        return inputBuffer;
    }

    @Override
    public void flush() {
        // With the position reset to 0, buffers timed after zero are held back until setPositionUs
        // is called again.
        nextSequence = 0L;
        positionUs = 0L;
        while (!pendingBuffers.isEmpty()) {
            Buffer decoderBuffer = (QueuedInputBuffer) pendingBuffers.poll();
            decoderBuffer.clear();
            freeInputBuffers.add(decoderBuffer);
        }
        // The buffer still in the caller's hands is reclaimed too, so dequeueInputBuffer works
        // again after a flush.
        if (inputBuffer != null) {
            inputBuffer.clear();
            freeInputBuffers.add(inputBuffer);
            inputBuffer = null;
        }
    }

    @Override
    public SubtitleOutputBuffer dequeueOutputBuffer() {
        // With no free output buffer, nothing is decoded and pending input stays queued.
        if (!freeOutputBuffers.isEmpty()) {
            while (true) {
                if (!pendingBuffers.isEmpty()) {
                    Buffer decoderBuffer = (QueuedInputBuffer) pendingBuffers.peek();
                    // Only buffers due by positionUs are taken. Example: at position 5,000,000 a
                    // head buffer at 4,000,000 is decoded, while one at 6,000,000 stops the loop
                    // and null is returned.
                    if (decoderBuffer.timeUs <= positionUs) {
                        QueuedInputBuffer decoderBuffer2 = (QueuedInputBuffer) pendingBuffers.poll();
                        // A buffer with flag 4 is not decoded; it yields an output buffer carrying
                        // flag 4 and no subtitle.
                        if (decoderBuffer2.getFlag(4)) {
                            SubtitleOutputBuffer endOfStreamOutput = (SubtitleOutputBuffer) freeOutputBuffers.pollFirst();
                            endOfStreamOutput.addFlag(4);
                            decoderBuffer2.clear();
                            freeInputBuffers.add(decoderBuffer2);
                            return endOfStreamOutput;
                        }
                        decode(decoderBuffer2);
                        // Output is made only when the subclass reports new content. Otherwise the
                        // buffer is recycled and the loop tries the next due buffer.
                        if (hasNewOutput()) {
                            Subtitle output = createOutput();
                            SubtitleOutputBuffer outputBuffer = (SubtitleOutputBuffer) freeOutputBuffers.pollFirst();
                            outputBuffer.timeUs = decoderBuffer2.timeUs;
                            outputBuffer.subtitle = output;
                            outputBuffer.subsampleOffsetUs = decoderBuffer2.timeUs;
                            decoderBuffer2.clear();
                            freeInputBuffers.add(decoderBuffer2);
                            return outputBuffer;
                        }
                        decoderBuffer2.clear();
                        freeInputBuffers.add(decoderBuffer2);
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

    @Override
    public void release() {
    }

    /**
     * Called only right after decode, and only when hasNewOutput returned true, to build the
     * subtitle for that buffer.
     */
    public abstract Subtitle createOutput();

    public abstract void decode(QueuedInputBuffer decoderBuffer);

    public abstract boolean hasNewOutput();
}

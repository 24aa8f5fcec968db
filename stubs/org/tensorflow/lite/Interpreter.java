/*
 * Stand-in for TensorFlow Lite's Interpreter: the served library carries only Android's native code, which
 * this JVM can't load, and no trained weights are here. It runs no model: each output array is filled with
 * the input's values spread evenly over it (output value i takes input value i*n/m of the flattened
 * arrays), so outputs follow the input and equal inputs give equal outputs.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Interpreter {

    /**
     * The model buffer is never read, whereas TensorFlow Lite rejects a buffer that holds no valid
     * model.
     */
    public Interpreter(ByteBuffer model) {
    }

    public void run(Object input, Object output) {
        runForMultipleInputsOutputs(new Object[]{input}, Collections.singletonMap(0, output));
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        List<float[]> in = new ArrayList<>();
        for (Object input : inputs) {
            collect(input, in);
        }
        float[] values = new float[in.stream().mapToInt(a -> a.length).sum()];
        int n = 0;
        for (float[] a : in) {
            System.arraycopy(a, 0, values, n, a.length);
            n += a.length;
        }
        for (Object output : outputs.values()) {
            List<float[]> out = new ArrayList<>();
            collect(output, out);
            long m = out.stream().mapToInt(a -> a.length).sum();
            long i = 0;
            for (float[] a : out) {
                for (int j = 0; j < a.length; j++, i++) {
                    a[j] = values[(int) (i * n / m)];
                }
            }
        }
    }

    private static void collect(Object array, List<float[]> leaves) {
        if (array instanceof float[]) {
            leaves.add((float[]) array);
        } else {
            for (Object item : (Object[]) array) {
                collect(item, leaves);
            }
        }
    }
}

/*
 * Checks Matrix's 3x3 helpers on row-major float[9] arrays: identity, product, transpose, and a
 * rotation built from orientation angles. It also checks that wrong array lengths throw
 * InvalidParameterException.
 */
package com.lorbeza.engine.application;

import static com.lorbeza.engine.application.Matrix.*;
import static org.junit.Assert.*;

import com.lorbeza.nativeengine.GameTestRunner;
import java.security.InvalidParameterException;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class MatrixTest {
    /**
     * B is a permutation matrix: multiplying by it on the right moves A's columns, and on the left
     * moves A's rows.
     */
    static final float[] A = {1, 2, 3, 4, 5, 6, 7, 8, 9}, B = {0, 1, 0, 0, 0, 1, 1, 0, 0};
    static final float H = (float) (Math.PI / 2);

    @Test
    public void matrices() {
        float[] m = new float[9];
        identity(m);
        assertArrayEquals(getIdentity(), m, 0);
        // Row 0 of A times B's columns (0,0,1), (1,0,0) and (0,1,0) gives 3, 1, 2, so A x B
        // rotates each row right by one.
        assertArrayEquals(new float[] {3, 1, 2, 6, 4, 5, 9, 7, 8}, multiply(A, B), 0);
        // Row 0 of B picks A's second row, 4 5 6, so B x A rotates the rows up by one.
        assertArrayEquals(new float[] {4, 5, 6, 7, 8, 9, 1, 2, 3}, multiply(B, A), 0);
        assertArrayEquals(new float[] {1, 4, 7, 2, 5, 8, 3, 6, 9}, getTranspose(A), 0);
        // The tolerance of 1e-6 absorbs float rounding, since cos(H) is near zero but not exactly
        // zero.
        assertArrayEquals(new float[] {0, 1, 0, -1, 0, 0, 0, 0, 1}, getRotationMatrixFromOrientation(new float[] {H, 0, 0}), 1e-6f);
        assertArrayEquals(new float[] {0, 0, 1, -1, 0, 0, 0, -1, 0}, getRotationMatrixFromOrientation(new float[] {H, H, 0}), 1e-6f);
        // A fourth angle is accepted and does not change the result.
        assertArrayEquals(new float[] {0, 0, 1, 0, 1, 0, -1, 0, 0}, getRotationMatrixFromOrientation(new float[] {0, 0, H, 7}), 1e-6f);
    }

    @Test
    public void wrongSizesThrow() {
        float[] small = new float[8];
        assertThrows(InvalidParameterException.class, () -> identity(small));
        assertThrows(InvalidParameterException.class, () -> multiply(A, small));
        assertThrows(InvalidParameterException.class, () -> multiply(new float[10], A));
        assertThrows(InvalidParameterException.class, () -> getTranspose(small));
        // Lengths 8 and 10 are both refused by the 3x3 calls, and an orientation of two angles is
        // too short while four passed above.
        assertThrows(InvalidParameterException.class, () -> getRotationMatrixFromOrientation(new float[2]));
    }
}

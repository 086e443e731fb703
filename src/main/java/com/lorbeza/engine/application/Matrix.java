/*
 * Static helpers for 3x3 float matrices stored row-major in nine-element arrays, so row r, column
 * c sits at index r*3 + c. Every method taking a matrix checks its length and throws
 * InvalidParameterException on a mismatch. multiply, getTranspose and the rotation builder return
 * new arrays, while identity overwrites its argument. getRotationMatrixFromOrientation builds
 * three single-axis rotations and combines them with multiply.
 */
package com.lorbeza.engine.application;

import java.security.InvalidParameterException;

/** ****************************************************************************
 * Helper class that help to manipulate 3x3 matrices.
 *******************************************************************************
 */

public class Matrix
{
	// Constants definitions
	public static int LENGTH = 9;
	
	/**
     * Returns a 3x3 float matrix identity.
     */
	public static float[] getIdentity()
	{
	    // A new array on each call, so a caller may modify it without affecting others.
	    return new float[] 
        {
	        1.0f, 0.0f, 0.0f,
	        0.0f, 1.0f, 0.0f,
	        0.0f, 0.0f, 1.0f
        };
	}

	/**
     * Sets a float[9] to 3x3 float matrix identity.
     */
	public static void identity(float[] out_result) throws InvalidParameterException
	{
        if (out_result.length != LENGTH)
            throw new InvalidParameterException(String.format("Invalid matrix 3x3: size must be %d", LENGTH));

        out_result[0] = 1.0f; out_result[1] = 0.0f; out_result[2] = 0.0f;
        out_result[3] = 0.0f; out_result[4] = 1.0f; out_result[5] = 0.0f;
        out_result[6] = 0.0f; out_result[7] = 0.0f; out_result[8] = 1.0f;
	}

	/**
     * Multiply first matrix by second one.
     */
	public static float[] multiply(float[] in_matrix1, float[] in_matrix2) throws InvalidParameterException
	{
	    if (in_matrix1.length != LENGTH || in_matrix2.length != LENGTH)
	    {
	        throw new InvalidParameterException(String.format("Invalid matrix 3x3: size must be %d", LENGTH));
	    }

        // Each entry is row r of the first matrix dotted with column c of the second: res[r*3+c] =
        // Σk m1[r*3+k]·m2[k*3+c]. Order matters, since multiply(a, b) is a·b; multiplying any
        // matrix by getIdentity() returns an equal copy.
        float[] res = new float[LENGTH];
            
        res[0] = in_matrix1[0] * in_matrix2[0] + in_matrix1[1] * in_matrix2[3] + in_matrix1[2] * in_matrix2[6];
        res[1] = in_matrix1[0] * in_matrix2[1] + in_matrix1[1] * in_matrix2[4] + in_matrix1[2] * in_matrix2[7];
        res[2] = in_matrix1[0] * in_matrix2[2] + in_matrix1[1] * in_matrix2[5] + in_matrix1[2] * in_matrix2[8];

        res[3] = in_matrix1[3] * in_matrix2[0] + in_matrix1[4] * in_matrix2[3] + in_matrix1[5] * in_matrix2[6];
        res[4] = in_matrix1[3] * in_matrix2[1] + in_matrix1[4] * in_matrix2[4] + in_matrix1[5] * in_matrix2[7];
        res[5] = in_matrix1[3] * in_matrix2[2] + in_matrix1[4] * in_matrix2[5] + in_matrix1[5] * in_matrix2[8];

        res[6] = in_matrix1[6] * in_matrix2[0] + in_matrix1[7] * in_matrix2[3] + in_matrix1[8] * in_matrix2[6];
        res[7] = in_matrix1[6] * in_matrix2[1] + in_matrix1[7] * in_matrix2[4] + in_matrix1[8] * in_matrix2[7];
        res[8] = in_matrix1[6] * in_matrix2[2] + in_matrix1[7] * in_matrix2[5] + in_matrix1[8] * in_matrix2[8];
        
        return res;
	}

	/**
     * Transpose the given matrix
     */
    public static float[] getTranspose(float[] in_matrix) throws InvalidParameterException
    {
        float[] out_result = new float[LENGTH];

        if (in_matrix.length != LENGTH)
            throw new InvalidParameterException(String.format("Invalid matrix 3x3: size must be %d", LENGTH));

        // Copies across the main diagonal: index r*3+c takes in_matrix[c*3+r], and the diagonal
        // entries 0, 4 and 8 stay in place.
        out_result[0] = in_matrix[0];
        out_result[1] = in_matrix[3];
        out_result[2] = in_matrix[6];
        out_result[3] = in_matrix[1];
        out_result[4] = in_matrix[4];
        out_result[5] = in_matrix[7];
        out_result[6] = in_matrix[2];
        out_result[7] = in_matrix[5];
        out_result[8] = in_matrix[8];
        return out_result;
    }
	
    /**
     * Returns a 3x3 rotation matrix from a rotation vector
     */
    public static float[] getRotationMatrixFromOrientation(float[] in_rotationVector) throws InvalidParameterException
    {
        // Only the first three elements are read, as angles in radians; longer arrays are
        // accepted.
        if (in_rotationVector.length < 3)
            throw new InvalidParameterException("Invalid orientation vector, must have 3 floating-point elements (xyz)");

        float cosx, cosy, cosz, sinx, siny, sinz;

	    float[] res1 = new float[LENGTH];
	    float[] res2 = new float[LENGTH];
	    float[] res3 = new float[LENGTH];

        siny = (float) Math.sin(in_rotationVector[1]);
        cosy = (float) Math.cos(in_rotationVector[1]);
        sinz = (float) Math.sin(in_rotationVector[2]);
        cosz = (float) Math.cos(in_rotationVector[2]);
        sinx = (float) Math.sin(in_rotationVector[0]);
        cosx = (float) Math.cos(in_rotationVector[0]);

        // res1 rotates about the x axis using element 1, res2 about the y axis using element 2,
        // and res3 about the z axis using element 0.
        res1[0] = 1.0f; res1[1] = 0.0f; res1[2] = 0.0f;
        res1[3] = 0.0f; res1[4] = cosy; res1[5] = siny;
        res1[6] = 0.0f; res1[7] = -siny; res1[8] = cosy;

        res2[0] = cosz; res2[1] = 0.0f; res2[2] = sinz;
        res2[3] = 0.0f; res2[4] = 1.0f; res2[5] = 0.0f;
        res2[6] = -sinz; res2[7] = 0.0f; res2[8] = cosz;

        res3[0] = cosx; res3[1] = sinx; res3[2] = 0.0f;
        res3[3] = -sinx; res3[4] = cosx; res3[5] = 0.0f;
        res3[6] = 0.0f; res3[7] = 0.0f; res3[8] = 1.0f;
        
        // The result is res3·(res1·res2). Example: (0, π/2, 0) gives siny = 1 and cosy ≈ 0 while
        // res2 and res3 are identity, so the result equals res1, with rows (1,0,0), (0,0,1),
        // (0,−1,0); an all-zero vector gives the identity.
        return multiply(res3, multiply(res1, res2));
    }
    
   /**
    * Traces matrix informations.
    */
    static void trace(float[] matrix) throws InvalidParameterException
    {
        if (matrix.length != LENGTH)
            throw new InvalidParameterException(String.format("Invalid matrix 3x3: size must be %d", LENGTH));

        // Prints one row per line with two decimals, labelled m11 through m33.
        Application.trace("m11(%.2f) m12(%.2f) m13(%.2f)", matrix[0], matrix[1], matrix[2]);
        Application.trace("m21(%.2f) m22(%.2f) m23(%.2f)", matrix[3], matrix[4], matrix[5]);
        Application.trace("m31(%.2f) m32(%.2f) m33(%.2f)", matrix[6], matrix[7], matrix[8]);
    }
}

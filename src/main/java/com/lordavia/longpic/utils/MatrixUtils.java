/*
 * Matrix geometry for fitting a picture piece to its area: it reads scale, rotation and raw values
 * from a Matrix, and it rotates the piece's drawable corners and its area's corners back by the
 * piece angle so that both can be compared as axis-aligned bounding boxes. The static matrixValues
 * and tempMatrix are scratch objects that these methods share, so calls must not overlap across
 * threads.
 */
package com.lordavia.longpic.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lordavia.longpic.entity.Area;
import com.lordavia.longpic.entity.PicPiece;

import java.util.Arrays;

public class MatrixUtils {

	public static float getMatrixScale(Matrix m) {
		// Treats scaleX and skewY as the columns of a rotation-scale matrix; length is the uniform
		// scale.
		return (float) Math.sqrt(Math.pow(getMatrixValue(m, Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(m, Matrix.MSKEW_Y), 2));
	}

	public static float getMatrixRotation(Matrix m) {
		// For a pure rotation by θ, scaleX is cos θ and skewX is -sin θ, so the result is θ in
		// degrees; e.g. for 90°, atan2(-1, 0) gives -90, and the method returns 90.
		return (float) -(Math.atan2(getMatrixValue(m, Matrix.MSKEW_X), getMatrixValue(m, Matrix.MSCALE_X)) * (180 / Math.PI));
	}

	private static final float[] matrixValues = new float[9];

	public static float getMatrixValue(Matrix m, int valueIndex) {
		m.getValues(matrixValues);
		return matrixValues[valueIndex];
	}

	private static final Matrix tempMatrix = new Matrix();

	/**
	 * 获取旋转后的最小的适应矩形
	 * 
	 * @param piece 图片片段
	 * @return 适应缩放比例
	 */
	public static float getPieceScale(PicPiece piece) {
		float scale = 1f;
		if (piece != null) {
			tempMatrix.reset();
			tempMatrix.setRotate(-piece.getMatrixAngle());

			float[] points = rectToPoints(piece.getArea().getAreaRect());
			tempMatrix.mapPoints(points);
			RectF rect = getBoundingRect(points);

			float scaleW = rect.width() / piece.getWidth();
			float scaleH = rect.height() / piece.getHeight();
			// The larger ratio makes the piece cover the area on both axes, e.g. area 200x100 at
			// angle 0 and piece 100x100 give max(2, 1) = 2.
			return Math.max(scaleW, scaleH);
		}
		return scale;
	}

	/**
	 * 判断图片是否多出边框
	 * 
	 * @param piece 图片片段
	 * @return 是否完全处在边框内
	 */
	public static boolean isPieceWithinArea(PicPiece piece, float matrixAngle) {
		// This uses matrixAngle as passed, not the piece's own angle.
		tempMatrix.reset();
		tempMatrix.setRotate(-matrixAngle);
		float[] drawPoints = new float[8];
		float[] areaPoints = new float[8];
		tempMatrix.mapPoints(drawPoints, piece.getCurrentDrawablePoints());
		tempMatrix.mapPoints(areaPoints, rectToPoints(piece.getArea().getAreaRect()));
		RectF drawRC = getBoundingRect(drawPoints);
		RectF areaRC = getBoundingRect(areaPoints);
		// 是否完全在区域内
		return drawRC.contains(areaRC);
	}

	/**
	 * 获取图片超出且需要收缩的部分
	 * 
	 * @param piece 图片
	 * @return 4个边超出的长度
	 */
	public static float[] getPieceOutOfBoundsOffsets(PicPiece piece) {

		if (piece == null)
			return new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

		tempMatrix.reset();
		tempMatrix.setRotate(-piece.getMatrixAngle());

		float[] pointsDraw = piece.getCurrentDrawablePoints();
		// mapPoints works in place, so the copy leaves the array from getCurrentDrawablePoints
		// unchanged.
		float[] pointsDrawTmp = Arrays.copyOf(pointsDraw, pointsDraw.length);
		float[] pointsArea = rectToPoints(piece.getArea().getAreaRect());

		tempMatrix.mapPoints(pointsDrawTmp);
		tempMatrix.mapPoints(pointsArea);

		RectF rc = getBoundingRect(pointsDrawTmp);
		RectF rcArea = getBoundingRect(pointsArea);

		float offsetLeft = rc.left - rcArea.left;
		float offsetTop = rc.top - rcArea.top;
		float offsetRight = rc.right - rcArea.right;
		float offsetBottom = rc.bottom - rcArea.bottom;

		// Clamping keeps only gaps where the image edge lies inside the area, e.g. image left 10
		// against area left 0 gives 10, and image right 90 against area right 100 gives -10;
		// overhangs become 0.
		offsetLeft = offsetLeft > 0 ? offsetLeft : 0;
		offsetTop = offsetTop > 0 ? offsetTop : 0;
		offsetRight = offsetRight < 0 ? offsetRight : 0;
		offsetBottom = offsetBottom < 0 ? offsetBottom : 0;

		float[] pointsOut = new float[] { offsetLeft, offsetTop, offsetRight, offsetBottom };

		tempMatrix.reset();
		tempMatrix.setRotate(piece.getMatrixAngle());
		// The four values are mapped as the points (left, top) and (right, bottom), which rotates
		// the gaps back into view coordinates.
		tempMatrix.mapPoints(pointsOut);

		return pointsOut;
	}

	/**
	 * 获取最小的包含所有点的一个矩阵
	 * 
	 * @param points 点
	 * @return 最小矩阵
	 */
	public static RectF getBoundingRect(float[] points) {
		// The box starts inverted at the infinities so that the first point sets every edge; with
		// an empty array, sort() turns it into an infinite box.
		RectF rc = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY,
				Float.NEGATIVE_INFINITY);
		float ptX, ptY;
		for (int i = 1; i < points.length; i += 2) {
			// Coordinates are read as x,y pairs and rounded to one decimal, e.g. 10.04 becomes
			// 10.0 and 10.06 becomes 10.1, which absorbs tiny rotation round-off.
			ptX = Math.round(points[i - 1] * 10) / 10f;
			ptY = Math.round(points[i] * 10) / 10f;
			rc.left = ptX < rc.left ? ptX : rc.left;
			rc.top = ptY < rc.top ? ptY : rc.top;
			rc.right = ptX > rc.right ? ptX : rc.right;
			rc.bottom = ptY > rc.bottom ? ptY : rc.bottom;
		}
		rc.sort();
		return rc;
	}

	/**
	 * 矩形转为顺序的点坐标数组
	 * 
	 * @param rect 矩形
	 * @return 点坐标数组
	 */
	public static float[] rectToPoints(RectF rect) {
		return new float[] { rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom };
	}

	/**
	 * 根据边距获取一个使图片填满矩形框的矩阵
	 * 
	 * @param dragArea 边框
	 * @param drawable 图片
	 * @param margin 边距
	 * @return 符合边距的Matrix
	 */
	public static Matrix getFitMatrix(Area dragArea, Drawable drawable, float margin) {
		return getFitMatrix(dragArea, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), margin);
	}

	/**
	 * 根据边距获取一个使图片填满矩形框的矩阵
	 * 
	 * @param dragArea 边框
	 * @param dW Drawable width
	 * @param dH Drawable height
	 * @param margin 边距
	 * @return 符合边距的Matrix
	 */
	public static Matrix getFitMatrix(Area dragArea, int dW, int dH, float margin) {
		RectF rc = dragArea.getAreaRect();
		// The translation centers the drawable on the area first; dW / 2 is integer division, so a
		// width of 401 shifts by 200.
		Matrix m = new Matrix();
		// 平移
		m.postTranslate(rc.centerX() - dW / 2, rc.centerY() - dH / 2);

		// 缩放
		float s = 1f;
		// This cross-multiplied test is true when the drawable is relatively wider than the area,
		// so the height is fitted and the width overflows. E.g. 400x200 into 100x100 with margin 0
		// gives s = 0.5, i.e. 200x100.
		if (dW * rc.height() > dH * rc.width())
			s = (rc.height() + margin) / dH;// 竖放大，横超出
		else
			s = (rc.width() + margin) / dW;// 横放大，竖超出

		m.postScale(s, s, rc.centerX(), rc.centerY());

		return m;
	}
}

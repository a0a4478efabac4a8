package com.privalor.basket.math;

/**
 * A rotation quaternion: vector part (x, y, z), scalar part c. A new one is the identity.
 * Products are Hamilton products; q = a ⊗ b turns by b first, then by a.
 */
public class Quaternion {

	public float x, y, z, c;

	public Quaternion() {
		c = 1;
	}

	/**
	 * A turn of angle degrees about the axis (ax, ay, az), which need not be of unit length.
	 */
	public void loadWith(float angle, float ax, float ay, float az) {
		float s = MathUtil.sin(angle / 2) / MathUtil.sqrt(ax * ax + ay * ay + az * az);
		c = MathUtil.cos(angle / 2);
		x = ax * s;
		y = ay * s;
		z = az * s;
	}

	/**
	 * this = this ⊗ q
	 */
	public void mulWith(Quaternion q) {
		float nc = c * q.c - x * q.x - y * q.y - z * q.z;
		float nx = c * q.x + x * q.c + y * q.z - z * q.y;
		float ny = c * q.y + y * q.c + z * q.x - x * q.z;
		float nz = c * q.z + z * q.c + x * q.y - y * q.x;
		c = nc;
		x = nx;
		y = ny;
		z = nz;
	}

	public void copyFrom(Quaternion q) {
		x = q.x;
		y = q.y;
		z = q.z;
		c = q.c;
	}

	public void normalize() {
		float len = MathUtil.sqrt(c * c + x * x + y * y + z * z);
		c /= len;
		x /= len;
		y /= len;
		z /= len;
	}

	/**
	 * out = (c, -x, -y, -z); out may be this.
	 */
	public void getConjugate(Quaternion out) {
		out.c = c;
		out.x = -x;
		out.y = -y;
		out.z = -z;
	}

	/**
	 * Writes the matrix of v ↦ q̄·v·q (the inverse turn, i.e. the transpose of the usual rotation
	 * matrix of q): it takes view space to the ball's own space. getMatrix of the conjugate gives
	 * the turn itself.
	 */
	public void getMatrix(Matrix out) {
		float xx = x * x, yy = y * y, zz = z * z;
		float xy = x * y, xz = x * z, yz = y * z;
		float cx = c * x, cy = c * y, cz = c * z;
		// out(row, column) = R(column, row), R the rotation matrix of q
		out.set(0, 0, 1 - 2 * (yy + zz));
		out.set(1, 0, 2 * (xy - cz));
		out.set(2, 0, 2 * (xz + cy));
		out.set(0, 1, 2 * (xy + cz));
		out.set(1, 1, 1 - 2 * (xx + zz));
		out.set(2, 1, 2 * (yz - cx));
		out.set(0, 2, 2 * (xz - cy));
		out.set(1, 2, 2 * (yz + cx));
		out.set(2, 2, 1 - 2 * (xx + yy));
		out.set(3, 0, 0);
		out.set(3, 1, 0);
		out.set(3, 2, 0);
		out.set(0, 3, 0);
		out.set(1, 3, 0);
		out.set(2, 3, 0);
		out.set(3, 3, 1);
	}
}

/*
 * Fixed quarter-turn rotations, each holding its angle in degrees and radians, with a degree
 * lookup that returns null for any other value.
 */
package com.evlalio.util;

public enum Rotation {

	_0(0), _90(90), _180(180), _270(270);

	public static final double TWO_PI = (2 * Math.PI);

	public final int angle;

	public final double radians;

	Rotation(int angle) {
		this.angle = angle;
		this.radians = Math.toRadians(angle);
	}

	public static Rotation valueOf(int angle) {
		for(Rotation r : Rotation.values())
			if (r.angle == angle) return r;
		return null;
	}

}

package com.tordera.util;

public class AnimationUtil {

	/**
	 * Quadratic ease-out: fast at the start and slowing to the target. d must be nonzero. Example:
	 * t=5, b=0, c=100, d=10 gives 75.
	 */
	public static int quadraticOutEase(float t, float b, float c, float d)
	{
		//t is the current time (or position) of the tween. This can be seconds or frames, steps, seconds, ms, whatever – as long as the unit is the same as is used for the total time.
		//b is the beginning value of the property.
		//c is the change between the beginning and destination value of the property.
		//d is the total time of the tween.
		t /= d;
		// The float result is truncated toward zero by the int cast, not rounded.
		return (int)(-c*t*(t-2)+b);
		
	}
	
}

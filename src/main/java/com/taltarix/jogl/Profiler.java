package com.taltarix.jogl;

/**
 * Timing hooks; they measure nothing.
 */
public class Profiler
{
	public static void start(String name)
	{
	}

	public static void stop(String name)
	{
	}
}

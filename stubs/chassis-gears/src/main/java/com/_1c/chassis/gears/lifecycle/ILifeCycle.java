// Stand-in for the chassis gears lifecycle interface: only the members that the library calls.
package com._1c.chassis.gears.lifecycle;

public interface ILifeCycle<E extends Exception>
{
	void initialize()
			throws E;

	void release();
}

// Stand-in for the chassis gears module: only the lifecycle API that the library uses.
module com._1c.chassis.gears
{
	exports com._1c.chassis.gears.lifecycle;
}

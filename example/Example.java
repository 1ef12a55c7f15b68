/*
 * Starts and stops three services through a Guice-backed lifecycle. main initializes the
 * lifecycle, which builds the listed classes with Guice, injecting the module's String into
 * Greeter, and initializes them; it then releases them. Cache's release always throws, so the stop
 * phase shows how a failed release is handled.
 */
import com._1c.chassis.gears.guice.GuicyLifeCycle;
import com._1c.chassis.gears.lifecycle.ILifeCycle;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Module;

import java.util.List;
import java.util.Optional;

/**
 * Three services made by Guice: one gets the module's greeting, one fails to release.
 */
public class Example
		extends GuicyLifeCycle
{
	public static void main(String[] args)
			throws Exception
	{
		Example example = new Example();
		example.initialize();
		example.release();
	}

	@Override
	protected List<Class<? extends ILifeCycle<?>>> getControlledServices()
	{
		// Services start in this order and, as the tests show, are released in reverse, so Cache
		// stops first.
		return List.of(Database.class, Greeter.class, Cache.class);
	}

	@Override
	protected Optional<Module> createModule()
	{
		return Optional.of(new AbstractModule()
		{
			@Override
			protected void configure()
			{
				// This is the only String binding; Guice injects it into Greeter.greeting before
				// Greeter.initialize prints it.
				bind(String.class).toInstance("Hello from the module");
			}
		});
	}

	public static class Database
			implements ILifeCycle<RuntimeException>
	{
		@Override
		public void initialize()
		{
			System.out.println("Database started");
		}

		@Override
		public void release()
		{
			System.out.println("Database stopped");
		}
	}

	public static class Greeter
			implements ILifeCycle<RuntimeException>
	{
		@Inject
		String greeting;

		@Override
		public void initialize()
		{
			System.out.println("Greeter started: " + greeting);
		}

		@Override
		public void release()
		{
			System.out.println("Greeter stopped");
		}
	}

	public static class Cache
			implements ILifeCycle<RuntimeException>
	{
		@Override
		public void initialize()
		{
			System.out.println("Cache started");
		}

		@Override
		public void release()
		{
			throw new IllegalStateException("cache is busy");
		}
	}
}

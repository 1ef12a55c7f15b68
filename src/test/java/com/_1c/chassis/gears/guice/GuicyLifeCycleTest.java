/*
 * Checks the start and stop sequence of a Guice-backed lifecycle. Every hook call, service
 * construction, initialize and release is recorded into one shared list, which each test compares
 * with an expected order. Services is the lifecycle under test and is given a list of Recording
 * subclasses. First also shows the module's String being injected.
 */
package com._1c.chassis.gears.guice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.chassis.gears.lifecycle.ILifeCycle;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GuicyLifeCycleTest
{
	/**
	 * Shared by every hook and Recording instance, and emptied before each test so earlier tests
	 * leave no entries.
	 */
	static final List<String> events = new ArrayList<>();

	/**
	 * One fixed instance, so the failure test can use assertSame to prove start rethrows this
	 * exact exception rather than a wrapper.
	 */
	static final RuntimeException INIT_FAILURE = new RuntimeException("init failed");

	@BeforeEach
	void clearEvents()
	{
		events.clear();
	}

	@Test
	void startCreatesAndInitializesServicesInOrder()
			throws Exception
	{
		new Services(First.class, Second.class).initialize();

		// The module is created first, then each service is constructed and initialized in list
		// order, all between the two start hooks.
		assertEquals(List.of("module", "beforeStart value", "new First", "init First with value", "new Second",
				"init Second", "afterStart value"), events);
	}

	@Test
	void stopReleasesInReverseOrderAndLogsFailedRelease()
			throws Exception
	{
		Services services = new Services(First.class, FailingRelease.class, Second.class);
		services.initialize();
		// Drops the start entries so only stop events are compared.
		events.clear();
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Redirects standard error to capture the warning logged for FailingRelease; it is
		// restored in finally so later output prints normally.
		System.setErr(new PrintStream(log, true));
		try
		{
			services.release();
		}
		finally
		{
			System.setErr(err);
		}
		// A second release only runs the two stop hooks and releases no service again.
		services.release();

		assertEquals(List.of("beforeStop", "release Second", "release FailingRelease", "release First",
				"afterStop", "beforeStop", "afterStop"), events);
		assertTrue(log.toString().contains("WARN " + Services.class.getName() + " - Unexpected exception: release failed"),
				log::toString);
	}

	@Test
	void failedStartReleasesStartedServicesAndRethrows()
	{
		Services services = new Services(First.class, Second.class, FailingInit.class);

		assertSame(INIT_FAILURE, assertThrows(RuntimeException.class, services::initialize));
		// FailingInit was created and initialized but is not released; only First and Second,
		// which had already started, are released in reverse.
		assertEquals(List.of("module", "beforeStart value", "new First", "init First with value", "new Second",
				"init Second", "new FailingInit", "init FailingInit", "beforeStop", "release Second", "release First",
				"afterStop"), events);
	}

	@Test
	void duplicatesFailBeforeAnythingIsCreated()
	{
		Services services = new Services(First.class, Second.class, First.class);

		IllegalStateException ex = assertThrows(IllegalStateException.class, services::initialize);
		assertEquals("Services used many times: [" + First.class + "]", ex.getMessage());
		// No module, construction or start hook is recorded, yet both stop hooks still run.
		assertEquals(List.of("beforeStop", "afterStop"), events);
	}

	static class Services
			extends GuicyLifeCycle
	{
		private final List<Class<? extends ILifeCycle<?>>> classes;

		@SafeVarargs
		Services(Class<? extends ILifeCycle<?>>... classes)
		{
			this.classes = List.of(classes);
		}

		@Override
		protected List<Class<? extends ILifeCycle<?>>> getControlledServices()
		{
			return classes;
		}

		@Override
		protected Optional<Module> createModule()
		{
			// Recorded so tests can check the module is built before any service.
			events.add("module");
			return Optional.of(new AbstractModule()
			{
				@Override
				protected void configure()
				{
					bind(String.class).toInstance("value");
				}
			});
		}

		@Override
		protected void beforeServicesStart(Injector injector)
		{
			events.add("beforeStart " + injector.getInstance(String.class));
		}

		@Override
		protected void afterServicesStart(Injector injector)
		{
			events.add("afterStart " + injector.getInstance(String.class));
		}

		@Override
		protected void beforeServicesStop()
		{
			events.add("beforeStop");
		}

		@Override
		protected void afterServicesStop()
		{
			events.add("afterStop");
		}
	}

	static class Recording
			implements ILifeCycle<RuntimeException>
	{
		/**
		 * The runtime simple name of the subclass, so First and Second log their own names through
		 * these shared methods.
		 */
		final String name = getClass().getSimpleName();

		Recording()
		{
			events.add("new " + name);
		}

		@Override
		public void initialize()
		{
			events.add("init " + name);
		}

		@Override
		public void release()
		{
			events.add("release " + name);
		}
	}

	static class First
			extends Recording
	{
		@Inject
		String value;

		@Override
		public void initialize()
		{
			events.add("init " + name + " with " + value);
		}
	}

	static class Second
			extends Recording
	{
	}

	static class FailingInit
			extends Recording
	{
		@Override
		public void initialize()
		{
			super.initialize();
			throw INIT_FAILURE;
		}
	}

	static class FailingRelease
			extends Recording
	{
		@Override
		public void release()
		{
			super.release();
			throw new IllegalStateException("release failed");
		}
	}
}

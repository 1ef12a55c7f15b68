package com._1c.chassis.gears.guice;

import com._1c.chassis.gears.lifecycle.ILifeCycle;
import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Stage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Базовый класс для создания сервисов с управлением lifecycle через метод инициализации и финализации. Сервиc
 * содержит Guice injector и lifecycle-объекты, внедряемые в него Guice-ом.
 * См. {@link #getControlledServices()}
 */
public class GuicyLifeCycle
		implements ILifeCycle<Exception>
{
	/**
	 * Освобождение - остановка всех управляемых сервисов через {@link #cleanup()}
	 *
	 * @see #getControlledServices()
	 */
	@Override
	public void release()
	{
		cleanup();
	}

	/**
	 * Инициализация - запуск всех сервисов, загрузка модулей
	 */
	@Override
	public void initialize()
			throws Exception
	{
		try
		{
			// Resolved before the injector exists, so duplicate classes fail fast and nothing is
			// created.
			List<Class<? extends ILifeCycle<?>>> serviceClasses = getControlledServices();
			checkServices(serviceClasses);

			Injector injector = createInjector();

			beforeServicesStart(injector);

			startControlledServices(injector, serviceClasses);

			afterServicesStart(injector);
		}
		catch (Exception ex)
		{
			// Проинициализировали частично - уничтожаем
			cleanup();
			// The cleanup releases only services already in managed, so the one whose initialize
			// threw is never released.
			throw ex;
		}
	}

	protected Stage getStage()
	{
		return Stage.PRODUCTION;
	}

	/**
	 * @see Module
	 */
	protected Optional<Module> createModule()
	{
		return Optional.empty();
	}

	/**
	 * Список инстанцов, которые находятся под контролем LifeCycle. Эти объекты проинициализируются при
	 * старте сервиса и освободятся при остановке. Внимание: порядок инициализации и освобождения является
	 * гарантированным. <p>
	 *
	 * Гарантируется что освобождение пройдет в обратном порядке инициализации.
	 * @return {@code List<Class<ILifeCycle>>}, которые будут созданы и управляться {@link GuicyLifeCycle}
	 */
	protected List<Class<? extends ILifeCycle<?>>> getControlledServices()
	{
		return ImmutableList.of();
	}

	protected void beforeServicesStart(Injector injector)
	{
	}

	protected void afterServicesStart(Injector injector)
	{
	}

	protected void beforeServicesStop()
	{
	}

	protected void afterServicesStop()
	{
	}

	/**
	 * Создание Guice-injector - стадия и модуль берутся из переопределяемых методов
	 * {@link #getStage()} и {@link #createModule()}.
	 */
	private Injector createInjector()
	{
		List<Module> modules = new ArrayList<>(2);
		// Создаем базовый модуль, если переопределили
		Optional<Module> bundleModule = createModule();
		if (bundleModule.isPresent())
		{
			modules.add(bundleModule.get());
		}
		// An empty module list still yields a working injector that builds classes through
		// just-in-time bindings.
		return Guice.createInjector(getStage(), modules);
	}

	// Набор объектов, которые управляются. Освобождаются в порядке, обратном инициализации.
	@VisibleForTesting
	List<ILifeCycle<?>> managed = new ArrayList<>(3);

	/**
	 * Both stop hooks run even when nothing was started, as on a failed initialize or a repeated
	 * release.
	 */
	private void cleanup()
	{
		beforeServicesStop();
		stopControlledServices();
		afterServicesStop();
	}

	private void checkServices(List<Class<? extends ILifeCycle<?>>> classes)
	{
		Set<Class<? extends ILifeCycle<?>>> ok = new HashSet<>();
		Set<Class<? extends ILifeCycle<?>>> dups = new HashSet<>();
		classes.forEach(c->{
			// A class listed twice would be instantiated and initialized twice; for example A, B,
			// A reports A.
			if(!ok.add(c))
			{
				dups.add(c);
			}
		});
		if(!dups.isEmpty())
		{
			throw new IllegalStateException("Services used many times: "+dups);
		}
	}

	private void startControlledServices(Injector injector, List<Class<? extends ILifeCycle<?>>> classes)
			throws Exception
	{
		for (Class<? extends ILifeCycle<?>> clazz : classes)
		{
			logger.trace("Initializing instance of {}", clazz);
			ILifeCycle<?> serviceInstance = injector.getInstance(clazz);
			// Guice normally throws rather than returning null; this guards against a provider
			// bound to null.
			if (serviceInstance == null)
			{
				throw new IllegalStateException("Can't init instance of " + clazz);
			}
			serviceInstance.initialize();
			// Добавляем в список управляемых только те объекты, которые удалось проинициализировать
			managed.add(serviceInstance);
		}
	}

	private void stopControlledServices()
	{
		// Each release is isolated so one failure does not stop the remaining services being
		// released.
		for (ILifeCycle<?> serviceInstance : Lists.reverse(managed))
		{
			try
			{
				logger.trace("Releasing {}", serviceInstance);
				serviceInstance.release();
			}
			catch(Throwable th)
			{
				logger.warn(IMessagesList.Messages.unexpectedException(th.getMessage()), th);
			}
		}
		// Clearing makes a second release a no-op for services and lets initialize start from an
		// empty list.
		managed.clear();
	}

	/**
	 * Uses the runtime class, so subclasses log under their own name.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());

	// -------------------------- Локализация

	@Localizable
	@SuppressWarnings("InterfaceNamingConvention")
	interface IMessagesList
	{
		IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

		@DefaultString("Unexpected exception: {0}")
		String unexpectedException(String message);
	}
}

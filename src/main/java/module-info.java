/**
 * Пакет, предоставляющий API для создания сервисов на основе Guice,
 * в которых сервисы управляются Guice.
 */
open module com._1c.chassis.gears.guice
{
	// Transitive so that modules using this one also read the lifecycle API that GuicyLifeCycle
	// implements.
	requires transitive com._1c.chassis.gears;

	requires com.e1c.g5i18n;
	requires com.google.common;
	requires transitive com.google.guice;
	requires transitive org.slf4j;

	exports com._1c.chassis.gears.guice;
}

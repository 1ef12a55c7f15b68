// Stand-in for the g5 i18n module: only the localization API that the library uses.
module com.e1c.g5i18n
{
	exports com.e1c.g5.i18n;
}

package com.belrafen.settings;

/**
 * The global control settings that GlobalControlDAO loads and saves and GlobalControlProvider
 * hands to its listeners; no caller reads a setting from it yet.
 */
public class GlobalControl
{
}

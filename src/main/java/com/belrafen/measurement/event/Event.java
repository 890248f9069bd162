package com.belrafen.measurement.event;

/**
 * A measurement event, as PolicyEnforcer checks lists of them; no caller reads a field of it yet.
 */
public class Event
{
}

package com.lanmerex.TmExApp.adapter;

/** The domain context of a SuperAdapter whose holders call nothing back on the screen. */
public class EmptyDomainContext implements DomainContext {
}

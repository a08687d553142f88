package com.fennofen.autodial.web;

/**
 * Declares no fields or methods, so it carries no data.
 */
public class ModelClassLogin {
}

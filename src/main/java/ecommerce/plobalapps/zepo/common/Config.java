package ecommerce.plobalapps.zepo.common;

/**
 * Marker for the classes that serve the shop platform's requests (see RequestHandler).
 */
public interface Config {
}

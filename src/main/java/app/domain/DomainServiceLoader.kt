/*
 * The loader of the backend's domain services that NetworkProbeManager hands out through
 * provideDomainServiceLoader; it is built once per process and holds no state of its own yet.
 */
package app.domain

class DomainServiceLoader

/*
 * The content-classifier services in the form NetworkProbeManager builds them (getNetworkDao,
 * getCachedLoader, getCachedRepo): a classifier cache on a worker dispatcher, shared by the search
 * classifier and the message classifier, each with its policy holder. The first-commit classes of
 * these names (src/parked/java/app/search2) run the native classifier, which the build does not
 * have yet; when they come in, they replace this file.
 */
package app.search2

import kotlinx.coroutines.CoroutineDispatcher

class ClassifierCache(val workerDispatcher: CoroutineDispatcher)

class PolicyStore

class SearchThrottle

class SearchClassifier(val repository: ClassifierCache, val throttle: SearchThrottle)

class ContentClassifier(val repo: ClassifierCache, val policies: PolicyStore)

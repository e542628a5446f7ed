/*
 * Empty abstract base that ExploreRepository extends; it declares no members.
 */
package com.lanmerex.explore.repository

abstract class BaseRepository {
}

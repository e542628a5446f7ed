/*
 * The settings tab's row ids, named over AccountListController's encoding (section id in the low 7
 * bits, row index above them): the user card is section 0, the account list section 1, the useful
 * tools row section 2, favorites/downloads/cache are rows 0..2 of section 3, settings/support rows
 * 0..1 of section 4 and the banner section 9. LanmerexSettingFragment reads them through the
 * controller's companion.
 */
package com.lanmerex.setting

val AccountListController.Companion.userCardItem: Int get() = ROOT_ID
val AccountListController.Companion.accountListItem: Int get() = SLOT_A
val AccountListController.Companion.usefulToolsItem: Int get() = SLOT_B
val AccountListController.Companion.favoritesItem: Int get() = SLOT_C
val AccountListController.Companion.downloadItem: Int get() = FLAG_NODE_1
val AccountListController.Companion.cacheItem: Int get() = FLAG_NODE_2
val AccountListController.Companion.settingsItem: Int get() = SLOT_D
val AccountListController.Companion.supportItem: Int get() = FLAG_NODE_3
val AccountListController.Companion.bannerItem: Int get() = SLOT_E

val AccountListController.Companion.indexMask: Int get() = INDEX_MASK

/** The user card's section: no gap above it. */
val AccountListController.Companion.rootId: Int get() = ROOT_ID

/** The account list's section, which hangs under the card without a gap. */
val AccountListController.Companion.headerId: Int get() = SLOT_A

/** The section an id belongs to. */
fun AccountListController.Companion.groupOf(id: Int): Int = mask(id)

/** How many rows the section holds. */
fun AccountListController.Companion.groupSize(group: Int): Int = typeOf(group)

/** The id's row within its section. */
fun AccountListController.Companion.indexInGroup(id: Int): Int = level(id)

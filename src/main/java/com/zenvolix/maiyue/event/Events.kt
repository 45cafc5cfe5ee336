package com.zenvolix.maiyue.event

/** The home screen's data cards should reload. */
class RefreshHomeModule

/** The data screens should reload. */
class RefreshDataModule

/** The membership may have changed and should be read again. */
class RefreshMembershipStatus

/** A device binding earned a free membership, to be offered to the user. */
class FreeMemberGiveEvent

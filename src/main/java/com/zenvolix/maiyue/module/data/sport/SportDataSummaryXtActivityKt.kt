package com.zenvolix.maiyue.module.data.sport
